/*
 * Reads the page file named by the page property. For each line that is neither blank nor begins
 * with '#', it runs one step, lets the main looper run what the step posted, then prints what the
 * step asked of the system. Keyword lines do one of three things: register hooks, modules and
 * components; answer a permission or the overlay request; or add a video frame or let time pass.
 * Any other line either shows a component with props or calls a script method on a component or
 * module. report stores the unanswered permission request and request code in fields, and the next
 * grant, deny or overlay line answers them to every shown component.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.dcloud.weex.AppHookProxy;

import static org.robolectric.Shadows.shadowOf;

/**
 * The uni-app host's part: runs a page file (-Dpage=FILE) line by line, as the host would for the
 * page's script, and prints what the script would see. Not a test: the start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * A show line is REF = TYPE with an optional JSON object of props, and the whole line must
     * match. For example, v = video {"src":"a.mp4"} gives ref v, type video and that props object.
     */
    private static final Pattern SHOW = Pattern.compile("(\\S+)\\s*=\\s*(\\S+)\\s*(\\{.*\\})?");
    /**
     * Intents with this action are left out of the started-activity lines, because the permission
     * request itself is printed from the activity's last requested permission.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * A call line is TARGET.METHOD with an optional JSON array of arguments, and the target runs
     * to the first dot. For example, VideoCover.setVideoPath [{"url":""},"#done"] calls
     * setVideoPath with two arguments.
     */
    private static final Pattern CALL = Pattern.compile("([^\\s.]+)\\.(\\w+)\\s*(\\[.*\\])?");

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private WXSDKInstance instance;
    /**
     * Modules are kept by script name; each is made on the first call to that name and reused
     * afterwards, so any state it keeps lasts across lines.
     */
    private final Map<String, WXSDKEngine.DestroyableModule> modules = new LinkedHashMap<>();
    /**
     * Shown components are kept by ref in show order, which is the order in which activity and
     * permission results reach them; showing a ref again replaces its entry.
     */
    private final Map<String, WXComponent<?>> components = new LinkedHashMap<>();
    /**
     * Compared by identity in report, because the activity keeps returning its last request after
     * every step.
     */
    private Object lastPermissionRequest;
    private ShadowActivity.PermissionsRequest pendingPermissions;
    /**
     * Holds the request code of the latest activity started for result, other than a permission
     * request; the next overlay line answers it with RESULT_OK.
     */
    private Integer pendingOverlay;
    private Intent lastForResult;

    @Test
    public void run() throws Exception {
        // Camera 0 is registered as front-facing before any step runs, so code that searches the
        // cameras for a front one finds it.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> data) {
                System.out.println("event " + ref + " " + type + ": " + JSON.toJSONString(data));
            }
        };
        // Every line is read before the first step; without -Dpage the property is null and
        // Paths.get throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("page")))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                step(line);
                // Tasks the step posted to the main thread run now, so their output and the
                // activities or services they start come before report.
                shadowOf(Looper.getMainLooper()).idle();
                report();
            }
        }
    }

    private void step(String line) throws Exception {
        // Keywords are matched on the first word before the patterns are tried, so a line such as
        // hook = x is a hook line, not a show line.
        String[] words = line.split("\\s+");
        Matcher show = SHOW.matcher(line);
        Matcher call = CALL.matcher(line);
        switch (words[0]) {
            case "hook":
                ((AppHookProxy) Class.forName(words[1]).getDeclaredConstructor().newInstance()).onCreate(app);
                return;
            case "module":
                WXSDKEngine.registerModule(words[1], Class.forName(words[2]).asSubclass(WXSDKEngine.DestroyableModule.class));
                return;
            case "component":
                WXSDKEngine.registerComponent(words[1], Class.forName(words[2]).asSubclass(WXComponent.class));
                return;
            case "grant":
            case "deny":
                answerPermissions(words[0].equals("grant"), Arrays.copyOfRange(words, 1, words.length));
                return;
            case "overlay":
                // The overlay setting changes even when nothing is pending, so a later
                // canDrawOverlays check sees it. A pending code is cleared and sent to every
                // component with RESULT_OK and no data.
                ShadowSettings.setCanDrawOverlays(true);
                if (pendingOverlay != null) {
                    int code = pendingOverlay;
                    pendingOverlay = null;
                    for (WXComponent<?> component : components.values()) {
                        component.onActivityResult(code, Activity.RESULT_OK, null);
                    }
                }
                return;
            case "frame":
                // The line is frame PATH SECONDS WxH. An empty file is made so that existence
                // checks pass, and a bitmap of that size is added at that time in microseconds.
                // For example, frame a.mp4 2 64x48 adds a 64 by 48 frame at 2 000 000.
                File video = new File(words[1]);
                video.createNewFile();
                String[] size = words[3].split("x");
                ShadowMediaMetadataRetriever.addFrame(words[1], Long.parseLong(words[2]) * 1_000_000L,
                        Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888));
                return;
            case "wait":
                // Each round sleeps 10 ms of real time for background threads and moves the main
                // looper's clock on by 10 ms; wait 25 runs three rounds, at 25, 15 and 5 ms left.
                for (long left = Long.parseLong(words[1]); left > 0; left -= 10) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                }
                return;
            default:
        }
        if (show.matches()) {
            show(show.group(1), show.group(2), show.group(3) == null ? new JSONObject() : JSON.parseObject(show.group(3)));
        } else if (call.matches()) {
            call(call.group(1), call.group(2), call.group(3) == null ? new JSONArray() : JSON.parseArray(call.group(3)));
        } else {
            throw new IllegalArgumentException("not a page line: " + line);
        }
    }

    private void show(String ref, String type, JSONObject props) throws Exception {
        WXComponent<?> component = WXSDKEngine.getComponentClass(type)
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, null, new BasicComponentData(ref, type));
        components.put(ref, component);
        component.createView();
        // Each public method marked WXComponentProp whose name is a key of props is called with
        // that value cast to its first parameter type. Props with no such method are ignored, and
        // the call order follows getMethods, which sets none.
        for (Method method : component.getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop != null && props.containsKey(prop.name())) {
                method.invoke(component, cast(props.get(prop.name()), method.getParameterTypes()[0]));
            }
        }
    }

    private void call(String target, String name, JSONArray args) throws Exception {
        // Component refs are looked up before module names, so a ref equal to a module name calls
        // the component.
        Object receiver = components.get(target);
        if (receiver == null) {
            receiver = modules.get(target);
        }
        if (receiver == null) {
            WXSDKEngine.DestroyableModule module = WXSDKEngine.getModuleClass(target).getDeclaredConstructor().newInstance();
            module.mWXSDKInstance = instance;
            modules.put(target, module);
            receiver = module;
        }
        Method method = null;
        // The first public JSMethod with this name is kept unless a later one takes exactly as
        // many parameters as there are arguments. With f(a) found before f(a, b), two arguments
        // choose f(a, b), while one argument keeps f(a).
        for (Method candidate : receiver.getClass().getMethods()) {
            if (candidate.getName().equals(name) && candidate.isAnnotationPresent(JSMethod.class)
                    && (method == null || candidate.getParameterCount() == args.size())) {
                method = candidate;
            }
        }
        Objects.requireNonNull(method, target + " has no method " + name);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        // Missing arguments become null, or zero for primitives, and arguments beyond the
        // parameter count are dropped.
        for (int i = 0; i < types.length; i++) {
            values[i] = cast(i < args.size() ? args.get(i) : null, types[i]);
        }
        try {
            Object result = method.invoke(receiver, values);
            if (method.getReturnType() != void.class) {
                System.out.println(target + "." + name + " -> " + JSON.toJSONString(result));
            }
        } catch (InvocationTargetException e) {
            System.out.println(target + "." + name + " threw " + e.getCause());
        }
    }

    private Object cast(Object value, Class<?> type) {
        // A callback argument is a string whose first character is dropped to give its name, so
        // "#done" prints as callback done; a missing argument leaves the parameter null.
        if (type == JSCallback.class) {
            return value == null ? null : callback(String.valueOf(value).substring(1));
        }
        // A missing primitive argument is cast from 0, so an int parameter gets 0. Other values
        // are converted by fastjson's TypeUtils, for example a JSON object into a bean parameter.
        if (value == null && type.isPrimitive()) {
            return TypeUtils.cast(0, type, ParserConfig.getGlobalInstance());
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    private JSCallback callback(String name) {
        return new JSCallback() {
            // Each callback argument gets its own flag. invoke sets it after printing, and after
            // that invokeAndKeepAlive prints nothing.
            private boolean released;

            /** The host releases a callback after one invoke; later calls reach no script. */
            @Override
            public void invoke(Object data) {
                invokeAndKeepAlive(data);
                released = true;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                if (!released) {
                    System.out.println("callback " + name + ": " + JSON.toJSONString(data));
                }
            }
        };
    }

    private void answerPermissions(boolean granted, String[] names) {
        String[] permissions = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Names without a dot get the android.permission. prefix, so CAMERA becomes
            // android.permission.CAMERA; names with a dot are kept as given.
            permissions[i] = names[i].contains(".") ? names[i] : "android.permission." + names[i];
        }
        if (granted) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        // The pending request is answered from the application's current state, not from this line
        // alone. With CAMERA and RECORD_AUDIO requested and grant CAMERA given, the results are
        // granted, then denied unless RECORD_AUDIO is granted on the application.
        if (pendingPermissions != null) {
            ShadowActivity.PermissionsRequest request = pendingPermissions;
            pendingPermissions = null;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = app.checkSelfPermission(request.requestedPermissions[i]) == PackageManager.PERMISSION_GRANTED
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            for (WXComponent<?> component : components.values()) {
                component.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    /** Prints what the last step asked of the system: permissions, activities and services. */
    private void report() {
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        // A newer request replaces one that is still unanswered in pendingPermissions.
        if (request != null && request != lastPermissionRequest) {
            lastPermissionRequest = request;
            pendingPermissions = request;
            System.out.println("requested " + String.join(",", request.requestedPermissions) + " code " + request.requestCode);
        }
        ShadowActivity.IntentForResult forResult;
        // All activities started for result are drained and only permission requests are skipped,
        // so the code of the last other one is what the next overlay line answers.
        while ((forResult = shadowActivity.getNextStartedActivityForResult()) != null) {
            if (REQUEST_PERMISSIONS.equals(forResult.intent.getAction())) {
                continue;
            }
            pendingOverlay = forResult.requestCode;
            lastForResult = forResult.intent;
            System.out.println("started activity " + describe(forResult.intent) + " code " + forResult.requestCode);
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            // filterEquals ignores extras, so the intent just printed with its request code is not
            // printed a second time.
            if (!REQUEST_PERMISSIONS.equals(started.getAction()) && !started.filterEquals(lastForResult)) {
                System.out.println("started activity " + describe(started));
            }
        }
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("started service " + describe(started));
            // Each service is printed, then created and given a start command as the system would;
            // a class that can't be found is only printed.
            startService(started);
        }
    }

    /** The system's part: a started service of the app is created and given its start command. */
    private void startService(Intent intent) {
        try {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            System.out.println("no service " + intent.getComponent().getClassName());
        }
    }

    private static String describe(Intent intent) {
        // An explicit intent is named by its class and any other by its action. The extras follow
        // as a JSON object, which is {} when there are none.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
        JSONObject extras = new JSONObject();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extras.put(key, bundle.get(key));
            }
        }
        return name + " " + extras.toJSONString();
    }
}
