// Stand-in for Tencent's TRTC TRTCCloud: a plain stand-in for the audio/video device and renderer.
// Nothing is captured, sent or drawn; every setting is kept as readable state for tests (isInRoom,
// getRoomId, getUserId, getAppScene, isLocalPreviewStarted, getLocalPreviewView, isFrontCamera,
// isLocalAudioStarted, getAudioQuality, isLocalAudioMuted, getRemoteViews, getVideoEncParam,
// getAudioVolumeEvaluationInterval, getBeautyManager). Listener calls are posted to the main looper.
//
// Rooms are process-wide: a static map roomId -> (userId -> that party's listener), so two users
// taking turns in one process meet in a room. When a party enters, the others already in the room
// get onRemoteUserEnterRoom (and onUserVideoAvailable when its camera is on) and so does it for
// each of them; camera start/stop and leaving are told likewise. Entering another room keeps the
// earlier party's place (it is another user taking its turn); exitRoom removes the current one.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    private static TRTCCloud instance;
    private static final Map<Integer, Map<String, Member>> rooms = new HashMap<>();

    private static final class Member {
        TRTCCloudListener listener;
        boolean videoOn;
    }

    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final Map<String, TXCloudVideoView> remoteViews = new LinkedHashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private int appScene = -1;
    private boolean localPreview;
    private TXCloudVideoView localView;
    private boolean frontCamera = true;
    private boolean localAudio;
    private int audioQuality;
    private boolean localAudioMuted;
    private TRTCCloudDef.TRTCVideoEncParam encParam;
    private int volumeInterval;

    /**
     * The context is ignored here; the SDK uses it to set up its engine.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    /** Leaves the room if still in one and drops the shared instance. */
    public static synchronized void destroySharedInstance() {
        if (instance != null && instance.params != null) instance.exitRoom();
        instance = null;
    }

    /** The users in a room now (stand-in only). */
    public static synchronized Set<String> getRoomUsers(int roomId) {
        Map<String, Member> room = rooms.get(roomId);
        return room == null ? Collections.emptySet() : Collections.unmodifiableSet(room.keySet());
    }

    /** The listener for the next enterRoom; a party in a room keeps the one it entered with. */
    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** Enters params.roomId as params.userId; onEnterRoom(1) follows, or onEnterRoom(-1) for a missing user or room id. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        TRTCCloudListener own = listener;
        // Any bad input gives a fixed -1 rather than the SDK's specific error codes, and sdkAppId
        // and userSig are never checked, whereas the SDK verifies them with its servers.
        if (params == null || params.userId == null || params.userId.isEmpty() || params.roomId <= 0) {
            post(() -> {
                if (own != null) own.onEnterRoom(-1);
            });
            return;
        }
        synchronized (TRTCCloud.class) {
            this.params = params;
            appScene = scene;
            Member me = new Member();
            me.listener = own;
            me.videoOn = localPreview;
            Map<String, Member> room = rooms.get(params.roomId);
            if (room == null) rooms.put(params.roomId, room = new LinkedHashMap<>());
            room.put(params.userId, me);
            String myId = params.userId;
            post(() -> {
                // 1 stands in for the SDK's positive result, the milliseconds spent entering.
                if (own != null) own.onEnterRoom(1);
            });
            // Role and scene are ignored: an audience member is announced to the others like
            // anyone else, whereas the SDK announces no audience members in live scenes.
            for (Map.Entry<String, Member> e : room.entrySet()) {
                if (e.getKey().equals(myId)) continue;
                String otherId = e.getKey();
                Member other = e.getValue();
                TRTCCloudListener otherListener = other.listener;
                boolean otherVideo = other.videoOn;
                boolean myVideo = me.videoOn;
                post(() -> {
                    if (own != null) {
                        own.onRemoteUserEnterRoom(otherId);
                        if (otherVideo) own.onUserVideoAvailable(otherId, true);
                    }
                    if (otherListener != null) {
                        otherListener.onRemoteUserEnterRoom(myId);
                        if (myVideo) otherListener.onUserVideoAvailable(myId, true);
                    }
                });
            }
        }
    }

    /** Leaves the room (the others are told), stops local audio and preview; onExitRoom(0) follows. */
    public void exitRoom() {
        synchronized (TRTCCloud.class) {
            if (params == null) return;
            String myId = params.userId;
            Map<String, Member> room = rooms.containsKey(params.roomId) ? rooms.get(params.roomId) : new HashMap<>();
            Member me = room.remove(myId);
            boolean hadVideo = me != null && me.videoOn;
            for (Member other : room.values()) {
                TRTCCloudListener l = other.listener;
                post(() -> {
                    if (l == null) return;
                    if (hadVideo) l.onUserVideoAvailable(myId, false);
                    l.onRemoteUserLeaveRoom(myId, 0);
                });
            }
            if (room.isEmpty()) rooms.remove(params.roomId);
            TRTCCloudListener own = me != null ? me.listener : listener;
            post(() -> {
                if (own != null) own.onExitRoom(0);
            });
            params = null;
            appScene = -1;
            localPreview = false;
            localView = null;
            localAudio = false;
            remoteViews.clear();
        }
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localView = view;
        localPreview = true;
        setVideoOn(true);
    }

    public void stopLocalPreview() {
        localPreview = false;
        localView = null;
        setVideoOn(false);
    }

    public void startLocalAudio() {
        startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
    }

    /**
     * No onUserAudioAvailable reaches the others, as it would in the SDK; this listener has no
     * such method.
     */
    public void startLocalAudio(int quality) {
        audioQuality = quality;
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    /** Kept only: no volume is ever reported. */
    public void enableAudioVolumeEvaluation(int intervalMs, boolean enableVadDetection) {
        volumeInterval = intervalMs;
    }

    public boolean isInRoom() {
        return params != null;
    }

    /** The room entered, or 0 when not in one. */
    public int getRoomId() {
        return params == null ? 0 : params.roomId;
    }

    public String getUserId() {
        return params == null ? null : params.userId;
    }

    /** The scene given to enterRoom, or -1 when not in a room. */
    public int getAppScene() {
        return appScene;
    }

    public TRTCCloudListener getListener() {
        return listener;
    }

    public boolean isLocalPreviewStarted() {
        return localPreview;
    }

    public TXCloudVideoView getLocalPreviewView() {
        return localView;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isLocalAudioStarted() {
        return localAudio;
    }

    public int getAudioQuality() {
        return audioQuality;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    /** userId -> view, for each startRemoteView not yet stopped. */
    public Map<String, TXCloudVideoView> getRemoteViews() {
        return Collections.unmodifiableMap(remoteViews);
    }

    public TRTCCloudDef.TRTCVideoEncParam getVideoEncParam() {
        return encParam;
    }

    public int getAudioVolumeEvaluationInterval() {
        return volumeInterval;
    }

    private Member self() {
        if (params == null) return null;
        Map<String, Member> room = rooms.get(params.roomId);
        return room == null ? null : room.get(params.userId);
    }

    /** Records the camera state in the room and tells the others when it changes. */
    private void setVideoOn(boolean on) {
        synchronized (TRTCCloud.class) {
            Member me = self();
            if (me == null || me.videoOn == on) return;
            me.videoOn = on;
            String myId = params.userId;
            for (Map.Entry<String, Member> e : rooms.get(params.roomId).entrySet()) {
                if (e.getKey().equals(myId)) continue;
                TRTCCloudListener l = e.getValue().listener;
                post(() -> {
                    if (l != null) l.onUserVideoAvailable(myId, on);
                });
            }
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
