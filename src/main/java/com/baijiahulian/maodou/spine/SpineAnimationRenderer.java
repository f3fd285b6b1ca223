/*
 * Plays a sequence of Spine skeletal animations in a libGDX app. The constructor takes the asset
 * names and reads the display size. libGDX then calls create to load the atlas and skeleton and to
 * queue the animations, render on each frame to advance and draw them, resize to reset the camera,
 * and dispose to free the atlas and batch. Progress and failures go to an optional callback that
 * is held weakly, so setCallback must be called before create for setup failures to be reported,
 * and a callback that has been collected receives nothing.
 */
package com.baijiahulian.maodou.spine;

import android.util.Log;

import com.baijiahulian.maodou.widget.common.AppContextHolder;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SpineAnimationRenderer extends ApplicationAdapter {

    private OrthographicCamera camera;
    private PolygonSpriteBatch batch;
    private SkeletonRenderer renderer;
    private TextureAtlas atlas;

    private Skeleton skeleton;
    private AnimationState animationState;
    private SkeletonJson skeletonJson;

    /**
     * Holds the atlas path, then the skeleton JSON path, then one or more animation names; with
     * fewer than three entries there is nothing to play.
     */
    private List<String> names;

    /**
     * Display size in pixels read at construction; used for the scale and for centring the
     * skeleton, not the sizes later passed to resize.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private WeakReference<AnimationCallback> callback;

    public SpineAnimationRenderer(List<String> names) {
        this.names = names;
        this.screenWidth = AppContextHolder.Companion.getInstance().getApplication().getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = AppContextHolder.Companion.getInstance().getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void create() {
        // Without a libGDX backend nothing can load, so the callback is told playback finished and
        // setup stops.
        if (null == Gdx.app || null == Gdx.graphics || null == Gdx.files) {
            Log.d("spine", "spine env is null");
            if (null != callback) {
                AnimationCallback call = callback.get();
                if (null != call) {
                    call.onFinished();
                }
            }

            return;
        }
        try {
            camera = new OrthographicCamera();
            batch = new PolygonSpriteBatch();

            renderer = new SkeletonRenderer();

            // Returning here leaves animationState and skeleton null, so isReady stays false,
            // later render, resize and dispose calls do nothing, and no callback fires.
            if (null == names || names.size() < 3) {
                return;
            }

            List<String> list = new ArrayList<>();
            String atlasName = "";
            String skeletonName = "";

            // names: atlas file, skeleton json file, then the animations to play in order
            for (int i = 0; i < names.size(); i++) {
                if (i == 0) {
                    atlasName = names.get(0);
                } else if (i == 1) {
                    skeletonName = names.get(1);
                } else {
                    list.add(names.get(i));
                }
            }

            atlas = new TextureAtlas(Gdx.files.internal(atlasName));
            skeletonJson = new SkeletonJson(atlas);
            // Assets are scaled as if authored for a screen 750 pixels high: a 1500-pixel display
            // gives a scale of 2.0, and a 375-pixel display gives 0.5.
            float scaleH = screenHeight * 1.0f / 750;
            Log.d("spine", "scale " + scaleH + "  screenH: " + screenHeight);

            skeletonJson.setScale(scaleH);
            SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal(skeletonName));
            skeleton = new Skeleton(skeletonData);
            // Integer division centres the skeleton; on a 1080 by 1920 display it sits at 540,
            // 960.
            skeleton.setPosition(screenWidth / 2, screenHeight / 2);

            AnimationStateData animationStateData = new AnimationStateData(skeletonData);
            animationState = new AnimationState(animationStateData);
            animationState.setTimeScale(1.0f);
            // Forwards track events to the callback; end and complete both map to onFinished, so
            // one queued animation can produce more than one onFinished call.
            animationState.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void start(AnimationState.TrackEntry entry) {
                    super.start(entry);

                    Log.d("spine", "start");
                    if (null != callback) {
                        AnimationCallback call = callback.get();
                        if (null != call) {
                            call.onStart();
                        }
                    }
                }

                @Override
                public void end(AnimationState.TrackEntry entry) {
                    Log.d("spine", "end");
                    if (null != callback) {
                        AnimationCallback call = callback.get();
                        if (null != call) {
                            call.onFinished();
                        }
                    }
                }

                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    super.complete(entry);
                    Log.d("spine", "complete");
                    if (null != callback) {
                        AnimationCallback call = callback.get();
                        if (null != call) {
                            call.onFinished();
                        }
                    }
                }
            });

            for (int i = 0; i < list.size(); i++) {
                // Each name is queued on track 0 after the previous one, non-looping with no
                // delay, so they play in order.
                animationState.addAnimation(0, list.get(i), false, 0.0f);
                // Each animation crossfades for 0.2 seconds into the next, and the last crossfades
                // into the first; for a, b, c the mixes are a to b, b to c and c to a.
                if (i + 1 < list.size()) {
                    animationStateData.setMix(list.get(i), list.get(i + 1), 0.2f);
                } else {
                    animationStateData.setMix(list.get(i), list.get(0), 0.2f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("spine", e.getMessage());

            if (null != callback) {
                AnimationCallback call = callback.get();
                if (null != call) {
                    call.onFinished();
                }
            }
        }
    }

    @Override
    public void render() {
        // Skips frames until create has built everything, which also covers a failed or skipped
        // setup.
        if (!isReady()) {
            return;
        }

        if (null == Gdx.app || null == Gdx.graphics || null == Gdx.files) {
            Log.d("spine", "render spine env is null");
            return;
        }
        try {
            // The state is advanced by the seconds elapsed since the last frame and posed onto the
            // skeleton, and world transforms are recomputed before drawing; without
            // updateWorldTransform the draw would use stale bone positions.
            float delta = Gdx.graphics.getDeltaTime();

            animationState.update(delta);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            Gdx.gl.glClearColor(0, 0, 0, 0);
            animationState.apply(skeleton);
            skeleton.updateWorldTransform();
            camera.update();
            batch.getProjectionMatrix().set(camera.combined);
            batch.begin();
            renderer.draw(batch, skeleton);
            batch.end();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("spine", e.getMessage());

            if (null != callback) {
                AnimationCallback call = callback.get();
                if (null != call) {
                    call.onFinished();
                }
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        if (!isReady()) {
            return;
        }

        try {
            // setToOrtho(false) fits the camera to the current libGDX graphics size with y
            // pointing up, so the skeleton's pixel position maps directly onto the screen.
            camera.setToOrtho(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("spine", "resize error");
            if (null != callback) {
                AnimationCallback call = callback.get();
                if (null != call) {
                    call.onFinished();
                }
            }
        }
    }

    @Override
    public void dispose() {
        if (!isReady()) {
            return;
        }

        if (null == Gdx.app || null == Gdx.graphics || null == Gdx.files) {
            Log.d("spine", "dispose spine env is null");
            return;
        }

        Log.d("GdxAdapter", "dispose");
        try {
            // Releases the atlas textures and the batch; an error here is only logged and is not
            // reported to the callback.
            atlas.dispose();
            batch.dispose();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GdxAdapter", e.getMessage());
        }
    }

    public void setCallback(AnimationCallback callback) {
        // Held weakly so this renderer does not keep the caller alive; each call replaces the
        // previous callback.
        this.callback = new WeakReference<>(callback);
    }

    /**
     * True only once create has built the camera, batch, renderer, skeleton and animation state.
     */
    private boolean isReady() {
        return !(null == animationState || null == skeleton || null == batch || null == renderer || null == camera);

    }

    public interface AnimationCallback {

        /**
         * Called when an animation starts.
         */
        void onStart();

        /**
         * Called when an animation ends or completes, or when setup or rendering fails.
         */
        void onFinished();
    }
}
