/*
 * Shows a draggable button in the activity's own window through WindowManager. The button snaps to
 * the nearest side edge with half of it hidden, and remembers its position in shared preferences.
 * Setup is split: the constructor reads sizes and drawables, then a runnable posted to the decor
 * view measures the window, restores the saved position and adds the view. Touches move it by
 * updating its LayoutParams, and releasing animates it to an edge before saving. updatePosition
 * and adjustForSafeArea work on the same layoutParams, and they check the removed flag that
 * remove() sets.
 */
package com.wa.sdk.wa;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.common.utils.WAUiUtils;

/**
 * Implements its own OnTouchListener, so drag handling runs before the button's normal click
 * handling.
 */
public class FloatingButton extends AppCompatButton implements View.OnTouchListener {

    private static final String TAG = "FloatingButton";
    private static final int ANIMATION_DURATION = 250;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw screen coordinates of the last ACTION_DOWN; drag deltas are measured from these.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    private int halfSize;
    /**
     * layoutParams.x/y captured at ACTION_DOWN, so a drag adds the finger delta to where the
     * button started.
     */
    private int startX = 0;
    private int startY = 0;
    /**
     * Snap targets that leave half the button off screen, e.g. halfSize 60 and width 1080 give
     * leftX -60 and rightX 1020.
     */
    private int leftX;
    private int rightX;
    /**
     * True from ACTION_DOWN until the finger first leaves the 5 px slop, so jitter before that
     * does not move the button.
     */
    private boolean pressStarted = false;

    private WASharedPrefHelper prefHelper;
    private OnPositionSavedListener listener;

    private Drawable normalBackground;
    private Drawable pressedBackground;

    /**
     * Cutout inset on the side where the cutout sits in landscape; it stays 0 when there is no
     * cutout or the rotation is not 90 or 270.
     */
    private int safeInset;
    /**
     * Set only after a successful removal; delayed and later updates check it before touching the
     * window.
     */
    private boolean removed;
    private boolean landscape;

    /**
     * Private, so instances come from create(); init runs only when
     * WAUiUtils.isActivityAlive(context) returns true.
     */
    private FloatingButton(final Context context, int normalResId, int pressedResId, int sizeResId) {
        super(context);
        if (WAUiUtils.isActivityAlive(context)) {
            init(context, normalResId, pressedResId, sizeResId);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Returning false lets the button's own touch handling see the event, so ACTION_DOWN
            // and a short ACTION_UP still produce a normal click.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                    pressStarted = true;
                    setBackground(normalBackground);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Within 5 px on both axes the gesture still counts as a tap; once exceeded,
                    // pressStarted drops and later small moves are applied too.
                    boolean clicked = Math.abs(event.getRawX() - touchDownX) < 5 && Math.abs(event.getRawY() - touchDownY) < 5;
                    if (pressStarted && clicked) {
                        return true;
                    }

                    pressStarted = false;
                    int deltaX = (int) (event.getRawX() - touchDownX);
                    int deltaY = (int) (event.getRawY() - touchDownY);
                    layoutParams.x = startX + deltaX;
                    layoutParams.y = startY + deltaY;
                    windowManager.updateViewLayout(this, layoutParams);
                    return true;

                case MotionEvent.ACTION_UP:
                    // A release more than 5 px away consumes the event (returns true) so a drag
                    // does not also fire the click listener.
                    boolean isMove = Math.abs(event.getRawX() - touchDownX) > 5
                            || Math.abs(event.getRawY() - touchDownY) > 5;
                    int x = layoutParams.x;
                    // 目标 x 为左右边界
                    int targetX = x > screenWidth / 2 ? rightX : leftX;

                    // 目标 Y 为屏幕内有效值
                    int y = layoutParams.y;
                    // Keeps the top edge between 0 and screenHeight - halfSize, e.g. height 1920,
                    // halfSize 60: y 1900 becomes 1860, y -30 becomes 0.
                    int targetY = y < 0 ? 0 : Math.min(y, screenHeight - halfSize);
                    // 移动到目标位置
                    boolean needMoveX = layoutParams.x != targetX;
                    boolean needMoveY = layoutParams.y != targetY;

                    // Already at an edge and in range: save at once, with no animation.
                    if (!needMoveX && !needMoveY) {
                        savePosition();
                        return isMove;
                    }

                    // x is animated by value while y is interpolated by elapsed time, so both
                    // reach their targets over the same 250 ms.
                    ValueAnimator floatAnimator = ValueAnimator.ofFloat(x, targetX);
                    floatAnimator.setDuration(ANIMATION_DURATION);
                    floatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            //x 移动到目标位置
                            layoutParams.x = Math.round((float) animation.getAnimatedValue());

                            //Y 先线性移动到目标位置
                            if (needMoveY) {
                                float progress = animation.getCurrentPlayTime() / (float) ANIMATION_DURATION;
                                layoutParams.y = (int) (y + (targetY - y) * progress);
                            }

                            windowManager.updateViewLayout(FloatingButton.this, layoutParams);

                            // Saving happens on the frame whose animated x equals targetX, which
                            // is the end value of the animator.
                            if ((float) animation.getAnimatedValue() == targetX) {
                                LogUtil.v(SdkConstants.sdkTag, TAG, FloatingButton.this.hashCode() + " move finish, moveX:" + targetX);
                                savePosition();
                            }
                        }
                    });

                    floatAnimator.start();
                    return isMove;
            }
        } catch (Exception e) {
            // Any failure, such as layoutParams still unset before the posted setup ran, is only
            // logged and the event is not consumed.
            String trace = e + "";
            LogUtil.w(SdkConstants.sdkTag, TAG + " onTouch Error:" + trace);
        }
        return false;
    }

    public void setUpdateViewListener(OnPositionSavedListener listener) {
        this.listener = listener;
    }

    /**
     * Wires the click and position listeners; the view is not shown until the runnable posted in
     * init runs.
     */
    public static FloatingButton create(final Activity activity,
                                        int normalResId, int pressedResId, int sizeResId, OnClickListener clickListener, OnPositionSavedListener listener) {
        FloatingButton floatingButton = new FloatingButton(activity, normalResId, pressedResId, sizeResId);
        floatingButton.setUpdateViewListener(listener);
        floatingButton.setOnClickListener(clickListener);
        return floatingButton;
    }

    /**
     * Restores the saved position, defaulting to the left edge and vertical centre (height 1920,
     * halfSize 60 gives -60, 900), then snaps x to an edge.
     */
    private int[] computeInitialPosition() {
        //起始位置
        int defX = -halfSize;
        int defY = screenHeight / 2 - halfSize;

        int px = prefHelper.getInt("sp_key_floating_web_x", defX);
        int py = prefHelper.getInt("sp_key_floating_web_y", defY);
        boolean full = DisplayState.showFull;
        int[] ret = new int[2];
        // X
        int targetX = px > screenWidth / 2 ? rightX : leftX;
        // With DisplayState.showFull set, x is shifted by halfSize, so the left edge becomes 0 and
        // the right edge becomes screenWidth.
        if (full) {
            // 全面屏从悬浮按钮中心计算位置
            targetX += halfSize;
        }
        ret[0] = targetX;

        // Y
        int targetY;
        if (py < 0) {
            // 向上越界，设置为 0
            targetY = 0;
        } else {
            // 向下越界，显示按钮的一半
            int limitY = screenHeight - halfSize;
            // The lower limit drops by another halfSize when showFull is set, e.g. 1920 - 60 - 60
            // = 1800.
            targetY = Math.min(py, limitY - (full ? halfSize : 0));
        }
        ret[1] = targetY;

        LogUtil.v(SdkConstants.sdkTag, TAG, getContext() + ", 起点" + ", x:" + ret[0] + ", y:" + ret[1]
                + ", Activity width:" + screenWidth + ", height:" + screenHeight
                + ", remember x:" + px + ", y:" + py
                + ", isShowFull:" + full);
        return ret;
    }

    public void remove() {
        try {
            // removeViewImmediate detaches synchronously; on failure removed stays false and the
            // error is logged.
            windowManager.removeViewImmediate(this);
            removed = true;
        } catch (Exception e) {
            LogUtil.w(SdkConstants.sdkTag, TAG, "remove view fail, error:" + LogUtil.getStackTrace(e));
        }
    }

    private void init(final Context context, int normalResId, int pressedResId, int sizeResId) {
        // Size is in pixels from the dimension resource; halfSize drives every edge and clamp
        // calculation.
        int size = getResources().getDimensionPixelSize(sizeResId);
        halfSize = size / 2;
        normalBackground = AppCompatResources.getDrawable(context, normalResId);
        pressedBackground = AppCompatResources.getDrawable(context, pressedResId);
        setBackground(normalBackground);
        setOnTouchListener(this);

        final Activity activity = (Activity) context;

        // Same preference file and keys that savePosition writes, so positions survive between
        // sessions.
        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        final View decorView = activity.getWindow().getDecorView();
        landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The decor view's size and window insets are read in this posted runnable rather than in
        // the constructor, and the view is added here.
        decorView.post(() -> {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            //初始化 layoutParams
            layoutParams = new LayoutParams();
            if (landscape) {
                // 横屏时，计算不规则边距
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // In ROTATION_90 the cutout is on the left, in ROTATION_270 on the right, so
                    // only that side's inset is kept.
                    DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if (null != displayCutout) {
                        int left = displayCutout.getSafeInsetLeft();
                        int top = displayCutout.getSafeInsetTop();
                        int right = displayCutout.getSafeInsetRight();
                        int bottom = displayCutout.getSafeInsetBottom();
                        int rotation = windowManager.getDefaultDisplay().getRotation();

                        if (rotation == Surface.ROTATION_90) {
                            safeInset = left;
                        } else if (rotation == Surface.ROTATION_270) {
                            safeInset = right;
                        }

                        LogUtil.v(SdkConstants.sdkTag, TAG, activity + ", 刘海屏 Rotation(1-l,3-r):" + rotation
                                + ", SafeSize：" + safeInset
                                + ", left: " + left + ", top: " + top
                                + ", right: " + right + ", bottom: " + bottom);
                    }
                }
            }

            // Edges and limits are based on the decor view size, so they follow the activity
            // window rather than the physical display.
            screenWidth = decorView.getWidth();
            screenHeight = decorView.getHeight();
            leftX = -halfSize;
            rightX = screenWidth - halfSize;

            int[] initXy = computeInitialPosition();

            layoutParams.type = LayoutParams.TYPE_APPLICATION;
            layoutParams.width = size;
            layoutParams.height = size;
            layoutParams.x = initXy[0];
            layoutParams.y = initXy[1];
            layoutParams.flags = LayoutParams.FLAG_FULLSCREEN
                    | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | LayoutParams.FLAG_NOT_FOCUSABLE;// 添加后可响应物理按钮，如返回键。 否则失效👍
            layoutParams.format = PixelFormat.RGBA_8888;
            // START|TOP gravity makes x and y plain offsets from the window's top-left corner,
            // which the edge maths assumes.
            layoutParams.gravity = Gravity.START | Gravity.TOP;

            // Chooses the starting drawable from DisplayState.showFull; savePosition later sets
            // pressedBackground.
            Drawable d = (DisplayState.showFull) ? normalBackground : pressedBackground;
            setBackground(d);
            windowManager.addView(FloatingButton.this, layoutParams);
            // Applies the cutout margin straight after adding; it does nothing unless landscape
            // with a non-zero inset.
            adjustForSafeArea(0);
        });
    }

    /**
     * Clamps the given point, then snaps x to whichever edge its clamped value is nearer to; it
     * does not save the new position.
     */
    public void updatePosition(int x, int y) {
        if (removed) {
            LogUtil.w(SdkConstants.sdkTag, TAG, "无需更新刘海屏适配 update, mIsRemove:" + removed);
            return;
        }

        int[] p = clampPosition(x, y);
        layoutParams.x = p[0] > screenWidth / 2 ? rightX : leftX;
        layoutParams.y = p[1];
        windowManager.updateViewLayout(FloatingButton.this, layoutParams);
    }

    /**
     * Runs after delay ms because it is posted to this view; callers can pass a delay to let a
     * rotation settle first.
     */
    public void adjustForSafeArea(int delay) {
        if (landscape && (safeInset != 0)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (removed) {
                        LogUtil.w(SdkConstants.sdkTag, TAG, "无需更新刘海屏适配, mIsRemove:" + removed);
                        return;
                    }
                    int rotation = windowManager.getDefaultDisplay().getRotation();
                    float hMargin = 0f;
                    // horizontalMargin is a fraction of the container width, e.g. inset 80 on
                    // width 2340 gives about -0.034; other rotations reset it to 0.
                    if (rotation == Surface.ROTATION_90) {
                        hMargin = -safeInset / (float) screenWidth;
                    }

                    layoutParams.horizontalMargin = hMargin;
                    windowManager.updateViewLayout(FloatingButton.this, layoutParams);
                    LogUtil.v(SdkConstants.sdkTag, TAG, hashCode() + ", 更新刘海屏适配 horizontalMargin:" + layoutParams.horizontalMargin
                            + ", rotation:" + rotation);
                }
            }, delay);
        } else {
            LogUtil.v(SdkConstants.sdkTag, TAG, "无需更新刘海屏适配, mIsLandscape:" + landscape
                    + ", mSafeSize:" + safeInset);
        }
    }

    /**
     * Limits x to [leftX, rightX] and y to [0, screenHeight - halfSize], e.g. (-100, 2000) with
     * width 1080, height 1920 and halfSize 60 gives (-60, 1860).
     */
    private int[] clampPosition(int x, int y) {
        int[] position = new int[2];
        if (x < 0) {
            position[0] = Math.max(leftX, x);
        } else {
            position[0] = Math.min(rightX, x);
        }

        if (y < 0) {
            position[1] = 0;
        } else {
            int limitY = screenHeight - halfSize;
            position[1] = Math.min(limitY, y);
        }

        if (x != position[0] || y != position[1]) {
            LogUtil.v(SdkConstants.sdkTag, TAG, hashCode() + " need fix, source x:" + x + ", y:" + y + ", target x:" + position[0] + ", y:" + position[1]);
        }
        return position;
    }

    /**
     * Called when the button settles after a release; it restores pressedBackground, then persists
     * and reports the coordinates.
     */
    private void savePosition() {
        setBackground(pressedBackground);
        int finalX = layoutParams.x;
        int finalY = layoutParams.y;
        prefHelper.saveInt("sp_key_floating_web_x", finalX);
        prefHelper.saveInt("sp_key_floating_web_y", finalY);

        if (null != listener) {
            listener.onPositionChanged(finalX, finalY);
        }
    }

    public interface OnPositionSavedListener {
        /**
         * 位置改变
         */
        void onPositionChanged(int x, int y);
    }
}
