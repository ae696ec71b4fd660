/*
 * Runs on a background thread and sends a start-mix request that places the manager's play streams
 * over the local stream. When pushMode is not 1, the resolver's mixStreamIds is refilled from
 * playUrls, and each id becomes a small tile stacked upward from the bottom-right corner, above
 * the full-frame local stream. When pushMode is 1, only the first play URL is used, as pkStreamId,
 * and the local and PK streams are placed side by side. Both modes read and write the resolver's
 * shared state (streamId, mixStreamIds, pkStreamId, video size) and send the result through
 * sendMixStreamRequest.
 */
package talsatia.talsatia.live;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新混流线程
 */
public class MixStreamUpdateThread extends Thread {
    public final LivePushManager manager;

    public MixStreamUpdateThread(LivePushManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        super.run();
        Integer pusherId = manager.pusherId;
        String[] playUrls = manager.playUrls;
        // pushMode 1 selects the PK side-by-side layout; any other value uses the overlay-tile
        // layout.
        if (manager.pushMode != 1) {
            LivePushManager.PushUrlResolver pushUrlResolver = manager.pushUrlResolver;
            // The size check reads mixStreamIds as the previous run left it, because the list is
            // only cleared below. The thread also stops when there are no play URLs to mix.
            if (pushUrlResolver.mixStreamIds.size() > 3 || playUrls == null || playUrls.length == 0) {
                return;
            } else {
                // 重置集合
                pushUrlResolver.mixStreamIds.clear();
                // 混排
                for (String url : playUrls) {
                    // The resolver turns each play URL into a stream id and stores it in
                    // mixStreamIds; the layout loop below reads that list.
                    String mixId = pushUrlResolver.getStreamId(url);
                    pushUrlResolver.mixStreamIds.add(mixId);
                }
                // The request goes out with the resolver's outer pusherId, not with the manager's
                // pusherId read above.
                int mixPusherId = pushUrlResolver.outer.pusherId;
                JSONObject info = null;
                // Without a local stream id there is no output to mix into, so info stays null and
                // nothing is sent.
                if (pushUrlResolver.streamId != null && pushUrlResolver.streamId.length() != 0) {
                    try {
                        JSONArray inputArray = new JSONArray();
                        JSONObject bigLayoutParams = new JSONObject();
                        // The local stream is layer 1 and has no size or position, so it serves as
                        // the background.
                        bigLayoutParams.put("image_layer", 1);
                        JSONObject bigObj = new JSONObject();
                        bigObj.put("input_stream_id", pushUrlResolver.streamId);
                        bigObj.put("layout_params", bigLayoutParams);
                        inputArray.put(bigObj);
                        int imageWidth = pushUrlResolver.outer.mixImageWidth;
                        int imageHeight = pushUrlResolver.outer.mixImageHeight;
                        int marginBottom = pushUrlResolver.outer.mixMarginBottom;
                        // When the output is smaller than 540x960, the tile size and margin
                        // configured on the outer object are replaced by a fixed 120x180 tile with
                        // a 60 bottom margin.
                        if (pushUrlResolver.videoWidth < 540 || pushUrlResolver.videoHeight < 960) {
                            imageWidth = 120;
                            imageHeight = 180;
                            marginBottom = 60;
                        }
                        // Tiles sit flush with the right edge. Example: for a 360x640 video with
                        // 120x180 tiles and a 60 margin, baseX = 360 - 120 = 240 and baseY = 640 -
                        // 180 - 60 = 400.
                        int baseX = pushUrlResolver.videoWidth - imageWidth;
                        int baseY = pushUrlResolver.videoHeight - imageHeight - marginBottom;
                        int layer = 0;
                        for (String mixId : pushUrlResolver.mixStreamIds) {
                            JSONObject layoutParams = new JSONObject();
                            layoutParams.put("image_layer", 2 + layer);
                            layoutParams.put("image_width", imageWidth);
                            layoutParams.put("image_height", imageHeight);
                            layoutParams.put("location_x", baseX);
                            // Each later tile sits one tile height higher, so with baseY 400 and
                            // height 180, layers 2, 3 and 4 get y 400, 220 and 40.
                            layoutParams.put("location_y", baseY - layer * imageHeight);
                            JSONObject obj = new JSONObject();
                            obj.put("input_stream_id", mixId);
                            obj.put("layout_params", layoutParams);
                            inputArray.put(obj);
                            layer += 1;
                        }
                        JSONObject para = new JSONObject();
                        para.put("app_id", pushUrlResolver.outer.appId);
                        para.put("interface", "mix_streamv2.start_mix_stream_advanced");
                        // The session id and the output id both equal the local streamId, so the
                        // mixed picture is published under the local stream's id.
                        para.put("mix_stream_session_id", pushUrlResolver.streamId);
                        para.put("output_stream_id", pushUrlResolver.streamId);
                        para.put("input_stream_list", inputArray);
                        JSONObject interfaceObj = new JSONObject();
                        interfaceObj.put("interfaceName", "Mix_StreamV2");
                        interfaceObj.put("para", para);
                        info = new JSONObject();
                        info.put("timestamp", System.currentTimeMillis() / 1000);
                        info.put("eventId", System.currentTimeMillis() / 1000);
                        info.put("interface", interfaceObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (info != null) {
                    pushUrlResolver.sendMixStreamRequest(mixPusherId, true, info);
                }
            }

        } else {
            // PK混流
            LivePushManager.PushUrlResolver pushUrlResolver =manager.pushUrlResolver;
            if (playUrls != null && playUrls.length != 0) {
                // Only playUrls[0] becomes the PK stream; any further URLs are ignored in this
                // mode.
                pushUrlResolver.pkStreamId = pushUrlResolver.getStreamId(playUrls[0]);
                if (pushUrlResolver.streamId != null && pushUrlResolver.streamId.length() != 0
                        && pushUrlResolver.pkStreamId != null && pushUrlResolver.pkStreamId.length() != 0) {
                    Log.e(LivePushManager.TAG, "MergeVideoStream: addPKVideoStream " + pushUrlResolver.pkStreamId);
                    JSONObject info = null;
                    if (pushUrlResolver.streamId != null && pushUrlResolver.streamId.length() != 0) {
                        try {
                            JSONArray inputArray = new JSONArray();
                            JSONObject layoutParams;
                            JSONObject obj;
                            String inputStreamId;
                            if (pushUrlResolver.pkStreamId != null && pushUrlResolver.pkStreamId.length() > 0) {
                                // Layer 1 is a 720x640 entry for the local stream with input_type
                                // 3.
                                JSONObject bigLayoutParams = new JSONObject();
                                bigLayoutParams.put("image_layer", 1);
                                bigLayoutParams.put("input_type", 3);
                                bigLayoutParams.put("image_width", 720);
                                bigLayoutParams.put("image_height", 640);
                                JSONObject bigObj = new JSONObject();
                                bigObj.put("input_stream_id", pushUrlResolver.streamId);
                                bigObj.put("layout_params", bigLayoutParams);
                                inputArray.put(bigObj);
                                // The local stream fills the left half (x 0, 360x640) and the PK
                                // stream, set up next, fills the right half (x 360). Together they
                                // cover the 720x640 canvas.
                                JSONObject leftLayoutParams = new JSONObject();
                                leftLayoutParams.put("image_layer", 2);
                                leftLayoutParams.put("image_width", 360);
                                leftLayoutParams.put("image_height", 640);
                                leftLayoutParams.put("location_x", 0);
                                leftLayoutParams.put("location_y", 0);
                                JSONObject leftObj = new JSONObject();
                                leftObj.put("input_stream_id", pushUrlResolver.streamId);
                                leftObj.put("layout_params", leftLayoutParams);
                                inputArray.put(leftObj);
                                layoutParams = new JSONObject();
                                layoutParams.put("image_layer", 3);
                                layoutParams.put("image_width", 360);
                                layoutParams.put("image_height", 640);
                                layoutParams.put("location_x", 360);
                                layoutParams.put("location_y", 0);
                                obj = new JSONObject();
                                inputStreamId = pushUrlResolver.pkStreamId;
                            } else {
                                layoutParams = new JSONObject();
                                layoutParams.put("image_layer", 1);
                                obj = new JSONObject();
                                inputStreamId = pushUrlResolver.streamId;
                            }
                            // Appends the last input prepared in whichever branch ran, after the
                            // entries added earlier.
                            obj.put("input_stream_id", inputStreamId);
                            obj.put("layout_params", layoutParams);
                            inputArray.put(obj);

                            JSONObject para = new JSONObject();
                            para.put("app_id", "");
                            para.put("interface", "mix_streamv2.start_mix_stream_advanced");
                            para.put("mix_stream_session_id", pushUrlResolver.streamId);
                            para.put("output_stream_id", pushUrlResolver.streamId);
                            para.put("input_stream_list", inputArray);
                            JSONObject interfaceObj = new JSONObject();
                            interfaceObj.put("interfaceName", "Mix_StreamV2");
                            interfaceObj.put("para", para);
                            info = new JSONObject();
                            info.put("timestamp", System.currentTimeMillis() / 1000);
                            info.put("eventId", System.currentTimeMillis() / 1000);
                            info.put("interface", interfaceObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (info != null) {
                        // The literal 5 is passed as the pusher id here, unlike the overlay
                        // branch, which passes a stored id.
                        pushUrlResolver.sendMixStreamRequest(5, true, info);
                    }
                }
            }

        }
    }
}
