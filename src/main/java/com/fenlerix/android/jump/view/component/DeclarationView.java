/*
 * Shows the alert declarations of the default country for one direction of travel as a vertical
 * carousel of icons to drag and tap. loadItems builds one BitmapItem per model and gives each a
 * LEFT, RIGHT or CENTER column. scrollItems walks the items from scrollOffset and gives each a
 * point on its column's path and a scale, putting a LEFT item and the next item on one row. Each
 * item animates itself toward its target, and onDraw redraws every frame. Drags shift scrollOffset
 * a row at a time, and taps go to the visible items.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerix.android.app.AlertDeclarationController;
import com.fenlerix.android.app.AlertDeclarationListener;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.jump.utils.PoiTypeNames;
import com.fenlerix.library.common.model.alertprofile.AlertDeclarationProfile;
import com.fenlerix.theme.ThemeManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeclarationView extends View implements AlertDeclarationListener {

    // Path points of each display column, as fractions of the view's width
    // and height.
    private final PointF[] centerPath = new PointF[] {
            // out of sight upwards
            new PointF(.5f  ,-0.2f
                    ),
            new PointF(.5f  ,.015625f   //0.015625
                    ),
            new PointF(.5f  ,.15625f
                    ),
            new PointF(.5f  ,.31510416f
                    ),
            new PointF(.5f  , .5f
                    ),
            new PointF(.5f  ,.7239583f
                    ),
            new PointF(.5f  ,1.3f
                    )
    };

    /**
     * The seven points run from above the view (y -0.2) to below it (y 1.3), so points 0 and 6 are
     * off screen. The left and right paths spread outward going down, from x 0.4 and 0.58 to 0.1
     * and 0.9.
     */
    private final PointF[] leftPath = new PointF[] {
            // out of sight upwards
            new PointF(.4f  ,-0.2f
            ),
            new PointF(.37f  ,.015625f      //0.015625
            ),
            new PointF(.34f  ,.15625f
            ),
            new PointF(.31f  ,.31510416f
            ),
            new PointF(.28f ,.5f
            ),
            new PointF(.25f ,.7239583f
            ),
            new PointF(.1f  ,1.3f
            )
    };

    /**
     * Mirrors the left path around the center. A LEFT item and the item after it take the same
     * index in their paths, so they sit on one row.
     */
    private final PointF[] rightPath = new PointF[] {
            // out of sight upwards
            new PointF(.58f  ,-0.2f //-0.2
            ),
            new PointF(.61f ,.015625f //0.015625
            ),
            new PointF(.64f  ,.15625f
            ),
            new PointF(.67f  ,.31510416f
            ),
            new PointF(.7f  ,.5f
            ),
            new PointF(.73f  ,.7239583f
            ),
            new PointF(.9f  ,1.3f
            )
    };

    /**
     * Only used to derive centerSlot.
     */
    private final int slotCount = 10;
    /**
     * Distance from scrollOffset to the item checked for a lock before scrolling up. loadItems
     * also starts scrollOffset this many items before the end of the list.
     */
    private final int centerSlot = slotCount - 1;


    // Scales to apply to the picture based on the position in the path
    // positions start from 0.
    private final float[] scales = new float[] {
        0.4f,
        0.5f,
        0.6f,
        0.7f,
        0.8f,
        0.9f,
        1f,
        1f
    };

    /**
     * Y of the down event or of the last move that caused a scroll; the next move's delta is
     * measured from it.
     */
    private float lastTouchY;
    /**
     * Index of the item placed at path point 0. Scrolling wraps it at both ends, so it stays
     * within 0 to items.length - 1.
     */
    private int scrollOffset = 0;

    /**
     * Sorted by descending model position and fixed after loadItems. The display order wraps
     * around it, starting at scrollOffset.
     */
    BitmapItem[] items;
    private BitmapItemRemovalListener scrollLockListener = null;
    private BitmapItemSelectionListener itemClickListener = null;
    /**
     * Chooses which direction's models and background are loaded; fixed at construction.
     */
    private final boolean myWay;

    // Enum used to control scrolling direction.
    public enum scrollDirection {
        SCROLL_DOWN,  // Finger is going down.
        NO_SCROLL,    // Only update position and scale
        SCROLL_UP     // Finger is going up.
    }

    /**
     * Items are built here, before any size is known, so their bitmaps are only decoded once
     * onSizeChanged supplies a width.
     */
    public DeclarationView(Context context, boolean myWay) {
        super(context);
        this.myWay = myWay;
        loadItems();
    }

    public void setScrollLockListener(BitmapItemRemovalListener listener) {
        this.scrollLockListener = listener;
    }

    private  void loadItems() {
        CoyoteApplication application   = CoyoteApplication.getInstance();
        // Models for the default country and the chosen direction; the list is sorted in place
        // below.
        List<AlertDeclarationProfile.AlertDeclarationProfileModel>  declarationsModel =
                application.getGuidanceService().getAlertDeclarationProfile().
                        getModelList(application.getDefaultCountryCode(), myWay);

        Context appContext = getContext().getApplicationContext();
        setDrawingCacheEnabled(false);
        int itemCount = declarationsModel.size();
        this.items = new BitmapItem[itemCount];
        BitmapItem.Display[] styles = new BitmapItem.Display[] {
                BitmapItem.Display.RIGHT,
                BitmapItem.Display.LEFT,
                BitmapItem.Display.CENTER
        };

        // Orders by descending position: models with positions 3, 1, 2 end up as 3, 2, 1.
        Collections.sort(declarationsModel, new Comparator<AlertDeclarationProfile.AlertDeclarationProfileModel>() {
            @Override
            public int compare(AlertDeclarationProfile.AlertDeclarationProfileModel lhs, AlertDeclarationProfile.AlertDeclarationProfileModel rhs) {
                return rhs.getPosition() - lhs.getPosition();
            }
        });

        // Columns are counted from the end of the array: the last item is RIGHT, the one before it
        // LEFT, the one before that CENTER, and so on. With 5 items, indices 0 to 4 get LEFT,
        // RIGHT, CENTER, LEFT, RIGHT, so reading forward each LEFT is followed by a RIGHT partner.
        for (int i = itemCount - 1; i >= 0; i--) {
            AlertDeclarationProfile.AlertDeclarationProfileModel model = declarationsModel.get(i);
            // Each item keeps the names of its normal and pressed images. The lock flags are part
            // of the name lookup, so a locked model gets other images.
            this.items[i] = new BitmapItem(appContext,
                    model.getPoiType(),
                    model,
                    PoiTypeNames.getDeclarationName(model.getPoiType(), false, model.isPoiLocked() || model.isPackLocked()),
                    PoiTypeNames.getDeclarationName(model.getPoiType(), true, model.isPoiLocked() || model.isPackLocked()),
                    styles[(itemCount - 1 - i) % 3]);
        }
        // Starts nine items before the end: with 12 items the offset is 3, and with 9 or fewer it
        // is 0.
        this.scrollOffset = Math.max(itemCount - centerSlot, 0);

        // set background resource
        setBackgroundDrawable(
                application.getThemeManager().getDrawable(
                        myWay ? "DeclarationMyWayBackground" : "DeclarationOppWayBackground"));
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is registered for declaration callbacks only while attached;
        // onDetachedFromWindow removes it again before calling the superclass.
        AlertDeclarationController.getInstance(getContext()).addDeclaration(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AlertDeclarationController.getInstance(getContext()).removeDeclaration(this);
        super.onDetachedFromWindow();
    }

    public void setOnItemClickListener(BitmapItemSelectionListener listener) {
        this.itemClickListener = listener;
        // The constructor has already filled items, so every item gets the listener.
        for (BitmapItem item : items) {
            item.setClickListener(listener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BitmapItem item;
        for (int i = 0; i < items.length; i++) {
            // Drawing from scrollOffset onward paints the upper rows first, so the lower, larger
            // items overlap the ones above them.
            int num = (scrollOffset + i) % items.length;
            item = items[num];
            item.draw(canvas);
        }
        // Calling invalidate from onDraw schedules another frame, and that is what advances each
        // item's time-based animation; the view redraws continuously.
        invalidate();   // We HAVE to draw again for animation.
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every item jumps to its current target and reloads its bitmaps for the new width.
        // NO_SCROLL then recomputes the targets in pixels without moving the offset.
        int viewHeight = getHeight();
        int viewWidth  = getWidth();
        for (BitmapItem item : items) {
            item.setSize(viewWidth, viewHeight);
        }
        scrollItems(scrollDirection.NO_SCROLL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = lastTouchY - event.getY();
                // A move counts only after it passes a tenth of the view height (integer division:
                // 800 px gives 80). The reference Y is reset on each step, so a long drag scrolls
                // several rows. An empty item list never scrolls.
                if (Math.abs(deltaY) > (getHeight() / 10) && items.length > 0) {
                    lastTouchY = event.getY();
                    // A positive delta means the finger moved up, which scrolls up and advances
                    // the offset.
                    if (deltaY > 0) {
                        // This is the item nine slots past the offset. If it is locked, the scroll
                        // is refused and the lock listener is told about that item instead.
                        int itemAtSlot = (scrollOffset + centerSlot) % items.length;
                        BitmapItem item = items[itemAtSlot];
                        if (!item.isLocked()) {
                            scrollItems(scrollDirection.SCROLL_UP);
                        } else {
                            if (scrollLockListener != null) {
                                scrollLockListener.onBitmapItemRemoved(item);
                            }
                        }
                    } else {
                        // Scrolling down is refused when the item one slot past the offset is
                        // locked.
                        int itemAtSlot1 = (scrollOffset + 1) % items.length;
                        BitmapItem item1 = items[itemAtSlot1];
                        if (!item1.isLocked()) {
                            scrollItems(scrollDirection.SCROLL_DOWN);
                        } else {
                            if (scrollLockListener != null) {
                                scrollLockListener.onBitmapItemRemoved(item1);
                            }
                        }
                    }
                }
                break;
        }

        // Runs for every event, scroll or not, so each touchable item tracks its own press. Their
        // results are ignored, and true is returned so this view keeps getting the whole gesture.
        for (BitmapItem item : items) {
            if (item.touchable) {
                item.handleTouch(event);    // Deliver events to touchable items to get selection
            }
        }
        return true;
    }


    /**
     * Scroll the items by one slot by rotating the bitmap items and delegating job to those.
     * With NO_SCROLL, only update position and size.
     */
    private void scrollItems(scrollDirection dir) {

        int viewHeight  = getHeight();
        int viewWidth   = getWidth();

        if (dir != scrollDirection.NO_SCROLL && (
                items.length > 0)) {
            BitmapItem item;
            //
            // MUST wrap, until the offset lands on a LEFT or CENTER item
            //
            do {
                // moving down
                if (dir == scrollDirection.SCROLL_DOWN) {
                    // check if we hit min
                    scrollOffset--;
                    // Wraps below zero to the last index: with 5 items, an offset of 0 becomes 4.
                    if (scrollOffset < 0) {
                        scrollOffset = items.length - 1;
                    }
                }  else {
                    // moving up
                    // check if we hit max
                    scrollOffset++;
                    if (scrollOffset > items.length - 1) {
                        scrollOffset = 0;
                    }
                }
                // The loop keeps stepping until the top item is LEFT or CENTER, so a row never
                // starts with the second half of a pair. Scrolling up from a LEFT item therefore
                // passes its RIGHT partner and stops on the item after it. With a single item the
                // loop stops after one step.
                item = items[scrollOffset];
            } while (items.length > 1 && (item.display != BitmapItem.Display.LEFT ) &&
                    (item.display != BitmapItem.Display.CENTER));

        }

        // The walk ends after path point 6 or once every item has been placed, whichever comes
        // first.
        int pathPointIndex = 0;
        int slot = 0;
        // Example with the offset on a LEFT item: slot 0 (LEFT) takes leftPath[0], slot 1 (RIGHT)
        // takes rightPath[0], slot 2 (CENTER) takes centerPath[1], slot 3 (LEFT) takes
        // leftPath[2], and so on. Items left over after point 6 get no new target.
        while (pathPointIndex < centerPath.length && slot < items.length) {
            int itemAtSlot = (scrollOffset + slot) % items.length;
            slot++;
            BitmapItem item = items[itemAtSlot];
            PointF[] newPath = null;
            // A LEFT item shares its path point with the next item.
            int nextPathPointIndex;
            // LEFT keeps the index so the next item shares its row; CENTER and RIGHT end the row.
            switch (item.display) {
                case LEFT:
                    newPath = leftPath;
                    nextPathPointIndex = pathPointIndex;
                    break;
                case CENTER:
                    newPath = centerPath;
                    nextPathPointIndex = pathPointIndex + 1;
                    break;
                case RIGHT:
                    newPath = rightPath;
                    nextPathPointIndex = pathPointIndex + 1;
                    break;
                default:
                    nextPathPointIndex = pathPointIndex;
                    break;
            }
            if (pathPointIndex < centerPath.length) {
                // Calculate destination coordinates accordingly to 0..1 relative coordinates
                PointF point = newPath[pathPointIndex];
                // Points 0 to 5 are touchable, and point 6 too when scrolling down, so an item
                // sliding out past the bottom is still drawn. The touchable flag also decides
                // whether draw paints the item at all.
                if (pathPointIndex >= 0 && pathPointIndex <= (dir ==
                        scrollDirection.SCROLL_DOWN ? 6 : 5)) {
                    // visible
                    item.touchable = true;
                } else {
                    item.touchable = false;
                }
                // Fractions become pixels: centerPath[4] in a 400×800 view is (200, 400) at scale
                // 0.8. An item landing on point 0 while scrolling down gets a duration of 0 and
                // jumps there instead of sliding from its previous place; the others slide for 250
                // ms.
                items[itemAtSlot].animateTo(point.x * viewWidth, point.y * viewHeight, scales[pathPointIndex], ((pathPointIndex == 0) && dir == scrollDirection.SCROLL_DOWN) ? 0L : 250L);
            }
            pathPointIndex = nextPathPointIndex;
         }
        // Requests a redraw so the new targets start animating.
        invalidate();
    }

    /**
     * One declaration icon. It holds the normal and pressed bitmaps, an animation from a start to
     * a target position and scale, and its own press tracking.
     */
    public static final class BitmapItem {
        enum Display {
            LEFT, CENTER, RIGHT;
        }

        private final Context context;
        public final AlertDeclarationProfile.AlertDeclarationProfileModel model;
        public final int poiType;
        public final Display display;        // choose the path of this item.
        /**
         * Set by scrollItems. Untouchable items get no touch events from the view and are not
         * drawn.
         */
        public boolean touchable = false;
        public boolean animating = true;
        /**
         * Theme image names for the two states; refreshLock replaces both.
         */
        String normalKey;
        String pressedKey;
        Bitmap normalBitmap;                    // Bitmap to display.
        Bitmap pressedBitmap;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        /**
         * Half the scaled bitmap size in pixels, or 0 while there is no normal bitmap. Used to
         * center the bitmap on its position and as the half size of the hit box.
         */
        int halfWidth;
        int halfHeight;
        private Matrix matrix = new Matrix();
        private PointF startPos = new PointF();
        private PointF currentPos = new PointF();
        private PointF targetPos = new PointF();
        private float startScale;
        private float currentScale;
        private float targetScale;
        /**
         * Wall-clock milliseconds from System.currentTimeMillis; animEnd is animStart plus the
         * duration.
         */
        private long animStart;
        private long animEnd;
        private long animDuration;
        /**
         * Full change from start to target, multiplied by the elapsed fraction on each frame.
         */
        private float deltaX;
        private float deltaY;
        private float deltaScale;
        /**
         * Stays 0 until setSize; reloadBitmaps does nothing while it is 0.
         */
        private int viewWidth;
        /**
         * Where the press began. Moving more than 20 px from it on either axis cancels the press.
         */
        private PointF touchDownPos = new PointF();
        private boolean pressed = false;
        private BitmapItemSelectionListener clickListener = null;

        public BitmapItem(Context context, int poiType, AlertDeclarationProfile.AlertDeclarationProfileModel model, String normalButtonResourceKey, String pressedButtonResourceKey,
                          Display display) {
            this.context = context;
            this.model = model;
            this.poiType = poiType;
            this.display = display;
            this.normalKey = normalButtonResourceKey;
            this.pressedKey = pressedButtonResourceKey;

            viewWidth = 0;
            matrix.setScale(0.5f, 0.5f);
            startPos.set(0, 0);
            targetPos.set(0, 0);
            currentPos.set(0, 0);
            startScale = 0f;
            currentScale = 0f;
            targetScale = 0f;
        }

        public final boolean isLocked() {
            // An item counts as locked when either the declaration itself or its pack is locked.
            return model.isPoiLocked() || model.isPackLocked();
        }

        // Unlocks the pack and reloads the bitmaps for the new lock state.
        public final void refreshLock() {
            // Only the pack lock is cleared. If the POI lock is still set, the new names still
            // point to the locked images.
            model.setIsPackLocked(false);
            this.normalKey = PoiTypeNames.getDeclarationName(model.getPoiType(), false, model.isPoiLocked() || model.isPackLocked());
            this.pressedKey = PoiTypeNames.getDeclarationName(model.getPoiType(), true, model.isPoiLocked() || model.isPackLocked());
            reloadBitmaps();
        }

        private void reloadBitmaps() {
            // Without a width there is nothing to scale to; setSize calls this again once a width
            // is known.
            if (viewWidth == 0) {
                return;
            }

            // Both images become squares 45% of the view width across: 400 px gives 180 px sides.
            final int scaledSideLength = (int)(viewWidth * 0.45f);

            // Decoding runs off the UI thread, and draw skips the item until both bitmaps are set.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
                    byte[] b = themeManager.getImageBytes(normalKey);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    if (bitmap != null) {
                        normalBitmap = Bitmap.createScaledBitmap(bitmap,
                                scaledSideLength,
                                scaledSideLength,
                                true);
                    } else {
                        // A failed decode clears the normal bitmap, which stops draw for this
                        // item.
                        normalBitmap = null;
                    }

                    b = themeManager.getImageBytes(pressedKey);
                    bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

                    // A failed pressed decode leaves any earlier pressed bitmap in place.
                    if (bitmap != null) {
                        pressedBitmap = Bitmap.createScaledBitmap(bitmap,
                                scaledSideLength,
                                scaledSideLength,
                                true);
                    }
                    if (normalBitmap != null) {
                        // Shifting by one halves the size: 180 >> 1 is 90.
                        halfWidth = normalBitmap.getWidth() >> 1;
                        halfHeight = normalBitmap.getHeight() >> 1;
                    } else {
                        halfHeight = 0;
                        halfWidth = 0;
                    }
                    return null;
                }
            }.execute();
        }
            /**
         * Event on view sizing. Resets the item to its target and reloads its
         * bitmaps for the new width.
         *
         * @param width
         *            width of the view
         * @param height
         *            height of the view
         */
        public final void setSize(int width, int height) {
            // Zero sizes are ignored, and the item keeps its earlier width and bitmaps.
            if (width == 0 || height == 0) {
                return;
            }

            // The item snaps to its current target without animation and stays untouchable until
            // scrollItems marks it again.
            touchable = false;
            matrix.reset();
            startScale = targetScale;
            startPos.set(targetPos);
            currentScale = targetScale;
            currentPos.set(targetPos);
            animating = false;

            viewWidth = width;
            reloadBitmaps();
        }

        /**
         * Draw the item. Will move the item if target is not reached.
         * @param canvas
         *            Canvas to draw
         * @return true if position not reached
         */
        public final boolean draw(Canvas canvas) {
            // Nothing is drawn until both bitmaps exist, since reloadBitmaps fills them in the
            // background.
            if ((normalBitmap == null) || (pressedBitmap == null))
                return false;

            if (!touchable) {
                // Not touchable: snap to the target without drawing.
                matrix.reset();
                // Even when not drawn, the matrix and state stay at the target, so the next
                // animateTo starts from there.
                matrix.setTranslate(-halfWidth, -halfHeight);
                matrix.postScale(targetScale, targetScale);
                matrix.postTranslate(targetPos.x, targetPos.y);
                startScale = targetScale;
                startPos.set(targetPos);
                currentScale = targetScale;
                currentPos.set(targetPos);
                animating = false;
                return false;
            }

            long now = System.currentTimeMillis();
            // Linear interpolation: going from y 100 to 300 over 250 ms, the fraction at 125 ms is
            // 0.5 and y is 200. A zero duration leaves the fraction at 0, so the start position is
            // drawn until that millisecond has passed.
            if (now <= animEnd) {
                // Animation in progress...
                float timeSpent = 0f;
                if (animDuration > 0) {
                    timeSpent = (now - animStart) / (float) animDuration;
                }
                currentPos.x = startPos.x + deltaX * timeSpent;
                currentPos.y = startPos.y + deltaY * timeSpent;
                currentScale = startScale + deltaScale * timeSpent;
                matrix.reset();
                // Moves the bitmap's center to the origin, scales around it, then moves the center
                // to the position.
                matrix.setTranslate(-halfWidth, -halfHeight);
                matrix.postScale(currentScale, currentScale);
                matrix.postTranslate(currentPos.x, currentPos.y);

                // Moving items always show the normal image; the pressed image only appears at
                // rest.
                canvas.drawBitmap(normalBitmap, matrix, paint);
                animating = true;
                return true;

            } else {
                // Place at the target position.
                matrix.reset();
                matrix.setTranslate(-halfWidth, -halfHeight);
                matrix.postScale(targetScale, targetScale);
                matrix.postTranslate(targetPos.x, targetPos.y);
                canvas.drawBitmap((pressed ? pressedBitmap : normalBitmap), matrix, paint);

                startScale = targetScale;
                startPos.set(targetPos);
                currentScale = targetScale;
                currentPos.set(targetPos);
                animating = false;
                return false;
            }
        }

        public final void setClickListener(BitmapItemSelectionListener listener) {
            clickListener = listener;
        }

        private final void setPressed(boolean pressed) {
            if (this.pressed != pressed) {
                this.pressed = pressed;
                animating = true;
            }
        }

        public final boolean handleTouch(MotionEvent event) {
            float y = event.getY();
            float x = event.getX();

            // The hit box is the bitmap's scaled rectangle around its last drawn center: a 180 px
            // bitmap at scale 0.5 catches touches within 45 px on each side.
            float halfHeight = currentScale * this.halfHeight;
            float halfWidth = currentScale * this.halfWidth;

            boolean consuming = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN :
                    // A down event outside the box clears any press; one inside records the point
                    // and presses.
                    if (y > (currentPos.y + halfHeight) ||
                            y < (currentPos.y - halfHeight) ||
                            x > (currentPos.x + halfWidth) ||
                            x < (currentPos.x - halfWidth)) {
                        setPressed(false);
                        consuming = false;
                    } else {
                        touchDownPos.set(x, y);
                        setPressed(true);
                        consuming = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE :
                    // Leaving the box, or moving more than 20 px from the down point, releases the
                    // press, but a move inside the box is still consumed.
                    if (y > (currentPos.y + halfHeight) ||
                            y < (currentPos.y - halfHeight) ||
                            x > (currentPos.x + halfWidth) ||
                            x < (currentPos.x - halfWidth)
                    ) {
                        setPressed(false);
                        consuming = false;
                    } else if ((Math.abs(touchDownPos.x - x) > 20.0f) || (Math.abs(touchDownPos.y - y) > 20.0f)) {
                        setPressed(false);
                        consuming = true;
                    } else {
                        consuming = true;
                    }
                    break;

                case MotionEvent.ACTION_UP :
                    // A click needs the press to last through the whole gesture and the finger to
                    // lift inside the box. The press is cleared before the listener runs.
                    if (!pressed ||
                            y > (currentPos.y + halfHeight) ||
                            y < (currentPos.y - halfHeight) ||
                            x > (currentPos.x + halfWidth) ||
                            x < (currentPos.x - halfWidth)
                    ) {
                        consuming = false;
                    } else {
                        setPressed(false);
                        if (clickListener != null) {
                            clickListener.onBitmapItemSelected(this);
                        }
                        consuming = true;
                    }
                    break;

                default :
                    consuming = false;
                    break;
            }
            return consuming;
        }

        /**
         * Set up a sliding animation from current position to a new position.
         * @param newX
         *            new X position after sliding
         * @param newY
         *            new Y position after sliding
         * @param newScale
         *            final scale after sliding
         * @param duration
         *            sliding duration
         */
        public final void animateTo(float newX, float newY, float newScale, long duration) {
            // Starting an animation drops any press.
            setPressed(false);
            this.animStart = System.currentTimeMillis();
            this.animEnd = animStart + duration;
            // Starts from the last drawn position, so a scroll in the middle of an animation
            // continues from where the item is shown, not from its old target.
            startPos.set(currentPos);
            startScale = currentScale;
            targetPos.set(newX, newY);
            targetScale = newScale;
            animDuration = duration;
            deltaX = targetPos.x - startPos.x;
            deltaY = targetPos.y - startPos.y;
            deltaScale = targetScale - startScale;
        }

    }

}
