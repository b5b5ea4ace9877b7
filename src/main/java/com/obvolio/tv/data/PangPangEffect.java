/*
 * Plays frame-by-frame sprite effects and an animated gun overlay inside a RelativeLayout, with
 * sounds taken from raw resources. InitEffect must run first: it sets the context and container,
 * builds the two static bitmap caches and reads sprite sizes and frame counts from R.xml.obvolio.
 * SetEffect adds an ImageView whose BitmapLoad decodes every frame on an AsyncTask into
 * imageCache, then shows the frames at 60 ms steps on the main looper, plays the matching sound
 * and reports the end to callbackHandler. A cleanup loop, started by the first effect, removes
 * finished effects each second. The gun uses one shared view and loader that decodes and shows one
 * frame at a time, moving through GunState by animation name.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvolio.tv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PangPangEffect {
    private Context context;
    private Handler callbackHandler;
    private boolean soundEnabled = true;
    /**
     * Keyed by sound name; a SoundPool enters here only after its first load completes, together
     * with its sample id in soundIds.
     */
    private HashMap soundPools = new HashMap();
    private HashMap soundIds = new HashMap();
    private ArrayList sprites = new ArrayList();
    /**
     * Next key for effects; SetEffect advances it after each insert.
     */
    Byte effectIndex = 0;
    /**
     * Live effects by Byte key; an entry stays until removeFinishedEffects or removeWeakEffects
     * takes it out and removes its view from the container.
     */
    private HashMap effects = new HashMap();
    private RelativeLayout container = null;
    private ImageView gunView = null;
    private BitmapLoad gunLoader = null;
    private int gunId = 0;
    /**
     * Gun sequence: Show and Charge move to Idle when their frames run out, Shot moves to Charge,
     * and Idle repeats itself; Hide is set together with HideGun, which stops loading.
     */
    public enum GunState {
        Show,
        Idle,
        Charge,
        Shot,
        Hide
    }
    GunState gunState = GunState.Show;

    private Handler cleanupHandler = null;

    /**
     * Static, so frames decoded by any instance are shared; entry sizes are counted in kilobytes
     * to match the limits set in InitEffect.
     */
    private static LruCache<String, Bitmap> imageCache;
    private static LruCache<String, Bitmap> gunImageCache;

    private DisplayMetrics displayMetrics = null;
    /**
     * Multiplier from sprite sizes in R.xml.obvolio to pixels; the default 4.0 equals
     * ChangeDisplay(1280).
     */
    private float scale = 4.0f;

    /**
     * Level of the active SetBlackKnight effect; 0 means none, and while it is set SetEffect drops
     * effects with a lower level.
     */
    private int blackKnightLevel = 0;

    void resetBlackKnight() {
        blackKnightLevel = 0;
    }

    /**
     * Ends and removes every effect whose level is below the given one; equal or higher levels
     * stay. Keys are gathered first and removed in a second loop, because removing from the
     * HashMap while iterating its keySet would throw ConcurrentModificationException. Setting
     * bPlayEnd makes later startLoading calls for that loader return at once.
     */
    void removeWeakEffects(int level) {
        ArrayList<Byte> removeIndexs = new ArrayList<Byte>();
        Set<Byte> s = effects.keySet();
        Iterator<Byte> i = s.iterator();
        while(i.hasNext()) {
            byte rdx = i.next();
            EffectInfo e = (EffectInfo) effects.get(rdx);
            if(e == null) continue;
            if(e.level >= level) continue;
            e.loader.bPlayEnd = true;
            e.loader.bitmap = null;
            removeIndexs.add(rdx);
        }
        for(int i2 = 0; i2<removeIndexs.size(); i2++) {
            container.removeView(((EffectInfo)effects.get(removeIndexs.get(i2))).loader.view);
            effects.remove(removeIndexs.get(i2));
        }
        removeIndexs.clear();
        System.gc();
    }

    /**
     * Returns the frame count of the first sprite with this name, or 0 when none matches; an
     * effect with 0 frames ends and sends its callback as soon as it starts.
     */
    byte getFileCount(String animationName) {
        for(int i = 0; i < sprites.size(); i++) {
            if(((SpriteInfo)sprites.get(i)).name.equals(animationName)) {
                return ((SpriteInfo)sprites.get(i)).frameCount;
            }
        }
        return 0;
    }

    /**
     * True when the first sprite with this name has a nonzero fullscreen flag; unknown names give
     * false.
     */
    boolean isFullScreen(String animationName) {
        for(int i = 0; i < sprites.size(); i++) {
            if(((SpriteInfo)sprites.get(i)).name.equals(animationName)) {
                return ((SpriteInfo)sprites.get(i)).fullScreenFlag != 0;
            }
        }
        return false;
    }
    /**
     * Reads every <ani> element of R.xml.obvolio into sprites. A missing or non-numeric
     * attribute, or a filecount or fullscreen value outside the byte range (-128..127), throws and
     * ends reading silently; sprites read before that point stay.
     */
    void loadSpriteXml() {
        try {
            XmlResourceParser parser = context.getResources().getXml(R.xml.obvolio);
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().equals("ani")) {
                        String sname = parser.getAttributeValue(null, "name");
                        int sw = Integer.parseInt(parser.getAttributeValue(null, "width"));
                        int sh = Integer.parseInt(parser.getAttributeValue(null, "height"));
                        byte nc = Byte.parseByte(parser.getAttributeValue(null, "filecount"));
                        byte fullscreen = Byte.parseByte(parser.getAttributeValue(null, "fullscreen"));
                        SpriteInfo info = new SpriteInfo(sname, sw, sh, nc, fullscreen);
                        sprites.add(info);
                    }
                }
                parser.next();
            }
        }
        catch(Throwable e) {
        }
    }

    /**
     * Called each second by cleanupHandler: takes out effects whose loader set bPlayEnd, after its
     * last frame or through removeWeakEffects, and removes their views, with the same two-pass
     * removal as removeWeakEffects.
     */
    void removeFinishedEffects() {
        ArrayList<Byte> removeIndexs = new ArrayList<Byte>();
        Set<Byte> s = effects.keySet();
        Iterator<Byte> i = s.iterator();
        while(i.hasNext()) {
            byte rdx = i.next();
            EffectInfo e = (EffectInfo) effects.get(rdx);
            if(e == null) continue;
            if(!e.loader.bPlayEnd) continue;
            e.loader.bitmap = null;
            removeIndexs.add(rdx);
        }
        for(int i2 = 0; i2<removeIndexs.size(); i2++) {
            container.removeView(((EffectInfo)effects.get(removeIndexs.get(i2))).loader.view);
            effects.remove(removeIndexs.get(i2));
        }
        removeIndexs.clear();
        System.gc();
    }

    /**
     * Sets the pixel scale from a 320-unit design width; for example, width 1080 gives 3.375.
     */
    public void ChangeDisplay(int width) {
       scale = ((float)width / 320.0f);
    }

    /**
     * Scaled height of the first sprite with this name, truncated to int, or 0 if unknown; for
     * example, height 50 at scale 3.375 gives 168.
     */
    public int GetSpriteSizeH(String animationName) {
        for (int i = 0; i < sprites.size(); i++) {
            if (((SpriteInfo) sprites.get(i)).name.equals(animationName)) {
                return (int)(((SpriteInfo)sprites.get(i)).height * scale);
            }
        }
        return 0;
    }

    /**
     * Same lookup and scaling as GetSpriteSizeH, for the width.
     */
    public int GetSpriteSizeW(String animationName) {
        for (int i = 0; i < sprites.size(); i++) {
            if (((SpriteInfo) sprites.get(i)).name.equals(animationName)) {
                return (int)(((SpriteInfo)sprites.get(i)).width * scale);
            }
        }
        return 0;
    }

    /**
     * Resetting gunId to 0 lets the next GunShowEffectAni call with any nonzero index run instead
     * of being skipped as a repeat.
     */
    public void GunHideEffect() {
        gunState = GunState.Hide;
        gunId = 0;
        if(gunView != null) {
            gunView.setVisibility(View.GONE);
        }
        if(gunLoader != null) {
            gunLoader.HideGun();
        }
    }

    /**
     * Switches the gun to its shot frames at once and starts the hit effect 480 ms later on the
     * main looper, with priority used as the effect level.
     */
    public void GunShotEffectAni(int x, int y, int w, int h, String aniName,int priority) {
        gunState = GunState.Shot;
        if(gunLoader != null) {
            gunLoader.ShotGun();
        }
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                SetEffect(aniName, x, y, w, h, priority);
            }
        }, 480);
    }

    /**
     * Does nothing when this gun index is already shown. The view and the loader are each created
     * once; later calls reuse the loader through ChangeGun. The anchor is the container's width
     * and height, so the gun sits at the bottom-right corner: in a 1920x1080 container, a 400x300
     * gun is placed at (1520, 780).
     */
    public void GunShowEffectAni(int gunindex, int w, int h) {
        if(gunId == gunindex) return;
        gunState = GunState.Show;
        gunId = gunindex;
        String aninamePrefix = "gun" + String.valueOf(gunId) + "show";
        if(gunView == null) {
            gunView = new ImageView(context);
            container.addView(gunView);
        }
        gunView.setVisibility(View.VISIBLE);
        if(gunLoader == null) {
            gunLoader = new BitmapLoad(gunView,aninamePrefix,w,h,container.getWidth(),container.getHeight(),true);
        }
        else {
            gunLoader.ChangeGun(w,h,container.getWidth(),container.getHeight());
        }
    }

    public GunState getGunState() {
        return gunState;
    }

    /**
     * Runs once, because later calls see context already set. Both caches are sized in kilobytes
     * from the heap limit: with a 256 MB limit, maxMemory is 262144, imageCache gets 131072 and
     * gunImageCache gets 8192. loadSpriteXml comes last because it needs the context.
     */
    public void InitEffect(Context context, RelativeLayout container,Handler cbHandle) {
        if(this.context != null) return;
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 2;
        callbackHandler = cbHandle;
        imageCache = new LruCache<String, Bitmap>(cacheSize) {
            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);
            }
        };
        final int gunCacheSize = maxMemory / 32;
        gunImageCache = new LruCache<String, Bitmap>(gunCacheSize) {
            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);
            }
        };
        this.context = context;
        this.container = container;
        this.displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        loadSpriteXml();
    }

    /**
     * Plays the raw resource named like the sound. The first call for a name only creates a
     * SoundPool and starts loading; the sound plays from the load-complete listener, and later
     * calls replay the stored pool. Unknown names, or sound switched off, do nothing.
     */
    public void PlaySound(final String soundName) {
        if (!soundEnabled) return;
        if (soundPools.containsKey(soundName)) {
            SoundPool p = (SoundPool) soundPools.get(soundName);
            p.play((Integer) soundIds.get(soundName), 1, 1, 1, 0, 1);
            return;
        }
        int soundResId = context.getResources().getIdentifier(soundName, "raw", this.context.getPackageName());
        if (soundResId == 0) {
            return;
        }
        try {
            final SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            int soundId = soundPool.load(context, soundResId, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // If another pool for this name finished loading first, this one is released,
                    // so at most one pool per name is stored.
                    if (!soundPools.containsKey(soundName)) {
                        soundPools.put(soundName, soundPool);
                        soundIds.put(soundName, soundId);
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    } else {
                        soundPool.release();
                    }
                }
            });
        } catch (Throwable e) {
            // On failure, any entry for the name is dropped so a later call tries again.
            if (soundPools.containsKey(soundName))
                soundPools.remove(soundName);
            if (soundIds.containsKey(soundName))
                soundIds.remove(soundName);

        }

    }

    /**
     * Ignored while another one is active. The level holds until the timer resets it after sec
     * seconds; weaker effects are removed first, then the animation plays centred over the whole
     * container with that level.
     */
    public void SetBlackKnight(String animationName, int level, int sec) {
        if(blackKnightLevel > 0) return;
        blackKnightLevel = level;
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetBlackKnight();
            }
        }, sec*1000);
        removeWeakEffects(level);
        SetEffect(animationName,container.getWidth() / 2,container.getHeight() / 2,container.getWidth(),container.getHeight(),level);
    }

    /**
     * Effects below the active SetBlackKnight level are dropped. Each call adds a new view and
     * loader, which starts loading at once; x and y are the frame centre unless the sprite is
     * full-screen.
     */
    public void SetEffect(String animationName, int x, int y, int w, int h,int level) {
        if(blackKnightLevel > level) return;
        ImageView effectView = new ImageView(context);
        effectView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(effectView);
        BitmapLoad loader = new BitmapLoad(effectView, animationName, w, h, x, y, false);
        EffectInfo info = new EffectInfo(loader,level);
        effects.put(effectIndex, info);

        // The byte cast wraps 127 to -128, so keys cycle through the 256 byte values; a put on a
        // key still in effects replaces that entry.
        effectIndex = (byte)(effectIndex + 1);
        if (effectIndex > 200) effectIndex = 0;

        // The cleanup loop is started by the first effect and then reposts itself every 1000 ms on
        // the main looper.
        if(cleanupHandler == null) {
            cleanupHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message inputMessage) {
                    super.handleMessage(null);
                    removeFinishedEffects();
                    sendEmptyMessageDelayed(0,1000);
                }
            };
            cleanupHandler.sendEmptyMessage(0);
        }
    }

    public void SoundOnOff(boolean on) {
        soundEnabled = on;
    }

    /**
     * One <ani> entry: unscaled size, number of frame drawables and fullscreen flag.
     */
    public class SpriteInfo {
        private String name;
        private int width;
        private int height;
        private byte frameCount;
        private byte fullScreenFlag;

        public SpriteInfo(String _name, int _w, int _h, byte _nm, byte _fullscreen) {
            name = _name;
            width = _w;
            height = _h;
            frameCount = _nm;
            fullScreenFlag = _fullscreen;
        }
    }

    /**
     * Drives one animation on one ImageView; frame i is the drawable named animationName followed
     * by i, for i from 0 to frameCount-1. Effects decode all frames first and then play them. The
     * gun decodes and shows one frame per 60 ms tick and swaps animations as GunState changes.
     */
    public class BitmapLoad {
        public boolean bPlayEnd = false;
        private ImageView view;
        private String animationName;
        private byte frameCount;
        private boolean isFullScreen;
        private int width;
        private int height;
        private int centerX;
        private int baseY;
        public Bitmap bitmap;
        private int loadCount;
        private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        boolean isPlaying = false;
        private int frameIndex;
        private Handler frameHandler = null;
        /**
         * Raised by ChangeGun and ShotGun; onPostExecute compares it with the value each task
         * captured when it was created.
         */
        private int loadGeneration = 0;
        public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
            private final int generation = loadGeneration;
            /**
             * Power-of-two downsampling factor for BitmapFactory. For example, a 1280x720 image
             * requested at 320x180 has halves of 640x360; the factor doubles once to 2 and stops,
             * since 180 is not above 180, so the image decodes at 640x360.
             */
            int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
                final int height = options.outHeight;
                final int width = options.outWidth;
                int inSampleSize = 1;

                if (height > reqHeight || width > reqWidth) {

                    final int halfHeight = height / 2;
                    final int halfWidth = width / 2;

                    // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                    // height and width larger than the requested height and width.
                    while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                        inSampleSize *= 2;
                    }
                }

                return inSampleSize;
            }
            @Override
            protected Bitmap doInBackground(String... params) {
                try{
                String imageName = BitmapLoad.this.animationName + loadCount;
                if ((imageCache.get(imageName) == null) && (gunImageCache.get(imageName) == null)) {
                    int imgid = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                    if (imgid == 0) return null;

                    decodeOptions.inJustDecodeBounds = true;
                    decodeOptions.inSampleSize = 1;
                    BitmapFactory.decodeResource(context.getResources(), imgid, decodeOptions);

                    decodeOptions.inSampleSize = calculateSampleSize(decodeOptions, width, height);

                    decodeOptions.inJustDecodeBounds = false;

                    bitmap = BitmapFactory.decodeResource(context.getResources(), imgid, decodeOptions);

                    if(isGun) {
                        gunImageCache.put(imageName, bitmap);
                    }
                    else {
                        imageCache.put(imageName, bitmap);
                    }
                } else {
                    if(isGun) {
                        bitmap = gunImageCache.get(imageName);
                    }
                    else {
                        bitmap = imageCache.get(imageName);
                    }
                }}
                catch(Throwable e) {

                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // A task started before the gun animation was last restarted is ignored.
                if (generation != loadGeneration) return;
                // The frame is counted even when decoding failed or the frame is missing, so
                // loading moves on to the next frame.
                loadCount = loadCount + 1;
                if(!isGun) {
                    startLoading();
                }
                else {
                    if (result == null || view == null) return;

                    // Gun frames are anchored by their bottom-right corner at (centerX, baseY).
                    int viewX = centerX - width;
                    int viewY = baseY - height;

                    view.setTranslationX(viewX);
                    view.setTranslationY(viewY);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    view.setLayoutParams(params);
                    view.setImageBitmap(result);
                    view.invalidate();
                    // Schedules the next startLoading call, so the gun shows roughly one frame per
                    // 60 ms plus decode time.
                    loopHandler.sendEmptyMessageDelayed(0, 60);
                }
            }
        }

        /**
         * Advances loading. When all frames of an effect are in imageCache, playback starts at
         * frame 0 with the sound named like the animation. For the gun, reaching the end picks the
         * next animation from gunState and restarts counting at 0. Each call that does not return
         * starts one task for frame loadCount.
         */
        void startLoading() {
            if(bPlayEnd) return;
            if(loadCount >= 0) {
                if (loadCount >= frameCount) {
                    if(!isGun) {
                        isPlaying = true;
                        frameIndex = 0;
                        showFrame();
                        PlaySound(animationName);
                        bitmap = null;
                        return;
                    }
                    else {
                        if(gunState == GunState.Show || gunState == GunState.Charge) {
                            gunState = GunState.Idle;
                            animationName = "gun" + String.valueOf(gunId) + "idle";
                        }
                        else if(gunState == GunState.Shot) {
                            gunState = GunState.Charge;
                            animationName = "gun" + String.valueOf(gunId) + "charge";
                        }
                    }
                    frameCount = getFileCount(animationName);
                    loadCount = 0;
                }
            }
            else {
                loadCount = 0;
            }
            BitmapWorkerTask imageWorkerTask = new BitmapWorkerTask();
            imageWorkerTask.execute();
        }

        private Handler loopHandler = null;
        private boolean isGun = false;
        /**
         * Shows frame frameIndex and schedules the next call after 60 ms through frameHandler; a
         * frame missing from imageCache, for example after eviction, is skipped but still takes
         * its time slot.
         */
        void showFrame() {
            if(frameIndex < frameCount) {
                String imageName = BitmapLoad.this.animationName + frameIndex;
                bitmap = imageCache.get(imageName);
                if (bitmap != null) {
                    if (view != null) {

                        int viewX = 0;
                        int viewY = 0;

                        // Normal effects are centred on (centerX, baseY); full-screen ones are
                        // centred horizontally and aligned to the container's bottom, so a
                        // 1920x800 frame in a 1920x1080 container lands at (0, 280).
                        if (!isFullScreen) {
                            viewX = centerX - (width / 2);
                            viewY = baseY - (height / 2);
                        } else {
                            viewX = container.getWidth() / 2 - (width / 2);
                            viewY = container.getHeight() - height;
                        }

                        view.setTranslationX(viewX);
                        view.setTranslationY(viewY);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        view.setLayoutParams(params);
                        view.setImageBitmap(bitmap);
                        view.invalidate();
                    }
                }
                frameIndex++;
                frameHandler.sendEmptyMessageDelayed(0,60);
            }
            else {
                // Setting bPlayEnd lets removeFinishedEffects take this effect out within about a
                // second.
                bPlayEnd = true;
                bitmap = null;
                view.setImageBitmap(null);
                frameHandler.removeCallbacksAndMessages(null);
                // notify the owner that this animation has finished
                // Receivers match on what = 7058; obj carries the animation name.
                Message msg = callbackHandler.obtainMessage(7058,0,0,animationName);
                callbackHandler.sendMessage(msg);
            }
        }
        /**
         * frameHandler advances only effects, and only once isPlaying is set; loopHandler drives
         * only the gun. An effect starts loading here, while the gun starts from the first
         * loopHandler message.
         */
        public BitmapLoad(ImageView _view, String _animationName, int _w, int _h, int _centerX, int _baseY, boolean _isGun) {
            view = _view;
            animationName = _animationName;
            frameCount = getFileCount(animationName);
            isFullScreen = isFullScreen(animationName);
            width = _w;
            height = _h;
            centerX = _centerX;
            baseY = _baseY;
            isGun = _isGun;
            if(frameHandler == null) {
                frameHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message inputMessage) {
                        if(!isGun) {
                            if(isPlaying) showFrame();
                        }
                    }
                };
                frameHandler.sendEmptyMessage(0);
            }
            if(!isGun) {
                startLoading();
            }
            if(loopHandler == null) {
                loopHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message inputMessage) {
                        if (isGun) {
                            startLoading();
                        }
                    }
                };
                loopHandler.sendEmptyMessage(0);
            }
        }
        /**
         * Restarts the gun with the show frames of the current gunId. Pending ticks are cancelled
         * and the generation is raised first, so a task still running for the old animation can
         * neither show its frame nor schedule another tick.
         */
        public void ChangeGun(int w, int h, int displayW,int displayH) {
            loopHandler.removeCallbacksAndMessages(null);
            loadGeneration++;
            isGun = true;
            width = w;
            height = h;
            centerX = displayW;
            baseY = displayH;
            bPlayEnd = false;
            animationName = "gun" + String.valueOf(gunId) + "show";
            frameCount = getFileCount(animationName);
            isFullScreen = isFullScreen(animationName);
            loadCount = 0;
            loopHandler.sendEmptyMessage(0);
        }

        /**
         * Stops the gun loop: with bPlayEnd set, startLoading returns at once until ChangeGun
         * clears it.
         */
        public void HideGun() {
            loopHandler.removeCallbacksAndMessages(null);
            bPlayEnd = true;
            bitmap = null;
            view.setImageBitmap(null);
        }

        /**
         * Switches to the shot frames from frame 0, cancelling pending ticks and stale tasks as
         * ChangeGun does; gunState must already be Shot so the sequence moves on to Charge.
         */
        public void ShotGun() {
            loopHandler.removeCallbacksAndMessages(null);
            loadGeneration++;
            animationName = "gun" + String.valueOf(gunId) + "shot";
            frameCount = getFileCount(animationName);
            isFullScreen = isFullScreen(animationName);
            loadCount = 0;
            loopHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Pairs an effect's loader with its level, which removeWeakEffects and SetEffect compare.
     */
    public class EffectInfo {
        private BitmapLoad loader;
        private int level;
        public EffectInfo(BitmapLoad _loader,int _level) {
            loader = _loader;
            level = _level;
        }
    }
}
