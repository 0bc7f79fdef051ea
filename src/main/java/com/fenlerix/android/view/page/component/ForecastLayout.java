/*
 * Draws a vertical strip of forecast bars and icons above the layout's children, positioned by
 * each marker's start and end ratios of the view height. setForecasts stores the marker list and
 * keeps a bitmap cache keyed by POI type in step with it, then asks for a redraw; onDraw reads the
 * same list and cache. Both methods hold the same lock, so a draw never sees a half-updated cache
 * or a recycled bitmap. Icon and bar sizes derive from the view width and are computed once, at
 * the first draw.
 */
package com.fenlerix.android.view.page.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lordevia.service.android.SharedPreferencesSettings;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.jump.view.forecast.ForecastMarker;
import com.fenlerix.theme.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Le ForecastLayout représente les prévisions à l'utilisateur.
 */
public class ForecastLayout extends FrameLayout {

    /**
     * Guards forecasts and bitmapCache, which setForecasts may change from a non-UI thread while
     * onDraw reads them.
     */
    private final Object lock = new Object();
    private List<ForecastMarker> forecasts;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    /**
     * These three values are computed lazily from the view width on first use and never
     * recomputed, so later width changes do not resize the icons.
     */
    private int baseSize = -1; // taille de base de l'icône en px.
    private int lowerIconY = -1;
    private int upperIconY = -1;

    /**
     * Holds one decoded bitmap per POI type currently in use; setForecasts evicts and recycles the
     * others.
     */
    private final HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

    private final SharedPreferencesSettings appService;

    public ForecastLayout(Context context) {
        super(context);
        appService = CoyoteApplication.getInstance().getPreferences();
        initPaints();
    }

    public ForecastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        appService = CoyoteApplication.getInstance().getPreferences();
        initPaints();
    }

    public ForecastLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appService = CoyoteApplication.getInstance().getPreferences();
        initPaints();
    }

    private void initPaints() {
        // FrameLayout skips onDraw unless this flag is cleared, so the bars and icons would never
        // be drawn without it.
        setWillNotDraw(false);
        setChildrenDrawingOrderEnabled(true);
        bitmapPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(255, 247, 145, 35));
    }

    /**
     * Base size is 78% of the width: a 100 px wide view gives 78, then 70 for small icons and 101
     * for large ones.
     */
    private int getBaseSize() {
        if (baseSize == -1) {
            baseSize = (int) (getWidth() * 2 * 0.39f);
        }
        return baseSize;
    }

    private int getSmallIconSize() {
        return (int) (getBaseSize() * 0.9f);
    }

    private int getLargeIconSize() {
        return (int) (getBaseSize() * 1.3f);
    }

    /**
     * Centres the icon at 61% of the width: width 100 and size 70 give x = 61 - 35 = 26.
     */
    private int getIconX(int iconSize) {
        return (int) (getWidth() * 0.61f - iconSize * 0.5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars are drawn before icons so every icon lands on top of the bars; children are drawn
        // after onDraw, above both.
        synchronized (lock) {
            if (forecasts != null) {
                // dessin des barres
                final int totalHeight = getHeight();
                // A selected marker uses the large size for both its bar width and icon, so the
                // bar and icon line up horizontally.
                for (ForecastMarker forecast : forecasts) {
                    if (forecast.isZoneVisible()) {
                        final int iconSize;
                        if (forecast.isSelected()) {
                            iconSize = getLargeIconSize();
                        } else {
                            iconSize = getSmallIconSize();
                        }

                        int iconX = getIconX(iconSize);

                        // dessin de la barre
                        int startY = (int) (totalHeight * (1.0 - forecast.startRatio));
                        // Ratios run from the bottom (0) to the top (1): height 1000, startRatio
                        // 0.2 and endRatio 0.5 give startY 800 and endY 500, so the rect spans 500
                        // to 800.
                        int endY = (int) (totalHeight * (1.0 - forecast.endRatio));
                        barRect.set(iconX, endY, iconX + iconSize, startY);

                        // The bar colour comes from the marker's iconId, overwriting the initial
                        // colour set in initPaints.
                        fillPaint.setColor(forecast.iconId);
                        // Integer division happens before the float conversion: size 70 gives a
                        // radius of 11, not 11.67.
                        final float cornerRadius = iconSize / 6;
                        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, fillPaint);
                    }
                }

                // dessin des icônes
                if (lowerIconY == -1) {
                    // The offset is 90% of the icon size (small 70 gives 63), so the drawn icon
                    // extends 10% of its size below its ratio line.
                    lowerIconY = (int) (getSmallIconSize() - getSmallIconSize() * 0.1f);
                }
                if (upperIconY == -1) {
                    upperIconY = (int) (getLargeIconSize() - getLargeIconSize() * 0.1f);
                }

                for (ForecastMarker forecast : forecasts) {
                    if (forecast.isPoiVisible()) {
                        // Markers whose bitmap failed to decode have no cache entry and are
                        // skipped rather than drawn blank.
                        Bitmap bmp = bitmapCache.get(forecast.getPoiType());
                        if (bmp != null) {
                            // The icon is anchored to the bar's end ratio for end markers and to
                            // its start ratio otherwise.
                            double ratio = forecast.isEnd()? forecast.endRatio : forecast.startRatio;
                            final int iconY = forecast.isSelected()? upperIconY : lowerIconY;
                            final int iconSize;
                            if (forecast.isSelected()) {
                                iconSize = getLargeIconSize();
                            } else {
                                iconSize = getSmallIconSize();
                            }
                            // With height 1000, ratio 0.5 and lowerIconY 63, dstY = 1000 - 563 =
                            // 437, so a 70 px icon covers 437 to 507 around the y = 500 line.
                            final float dstY = (int) (totalHeight - (iconY + ratio * totalHeight));
                            final float dstX = getIconX(iconSize);

                            // The whole bitmap is scaled into a square of iconSize, whatever its
                            // own dimensions.
                            srcRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
                            dstRect.set(dstX, dstY, dstX + iconSize, dstY + iconSize);
                            canvas.drawBitmap(bmp, srcRect, dstRect, bitmapPaint);
                        }
                    }
                }
            }
        }
        // Runs after the custom drawing, so anything the superclass paints in onDraw goes over the
        // bars and icons.
        super.onDraw(canvas);
    }

    /**
     * Mise à jour les prévisions à afficher.
     * @param forecasts la nouvelle liste de prévisions à afficher.
     */
    public final void setForecasts(List<ForecastMarker> forecasts) {
        synchronized (lock) {
            this.forecasts = forecasts;

            // mise à jour du cache d'icones
            ArrayList<Integer> neededPoiTypeIcons = new ArrayList<Integer>();
            ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();

            // Each visible POI type is recorded as needed even if already cached, so the eviction
            // pass below keeps it.
            for (ForecastMarker forecast : this.forecasts) {
                if (forecast.isPoiVisible()) {
                    int poiType = forecast.getPoiType();
                    neededPoiTypeIcons.add(poiType);
                    // Only types not yet cached are decoded, so repeated calls with the same types
                    // reuse the existing bitmaps.
                    if (!bitmapCache.containsKey(poiType)) {
                        // perturbation générique par défaut
                        String imageName = "NavForecastGenericPerturbation";
                        // Types absent from the switch keep the generic perturbation image set
                        // just above.
                        switch (poiType) {
                            case 101:
                            case 110:
                                imageName = "NavForecastGenericPerturbation";
                                break;
                            case 102:
                            case 122:
                            case 123:
                            case 124:
                                imageName = "NavForecastCongestion";
                                break;
                            case 104:
                                imageName = "NavForecastContraflow";
                                break;
                            case 107:
                            case 235:
                            case 236:
                            case 237:
                            case 238:
                                imageName = "NavForecastRiskZone";
                                break;
                            case 108:
                                imageName = "NavForecastRadarMobile";
                                break;
                            case 109:
                            case 115:
                            case 219:
                            case 241:
                                imageName = "NavForecastAccident";
                                break;
                            case 111:
                                imageName = "NavForecastObject";
                                break;
                            case 112:
                                imageName = "NavForecastVehicleStopped";
                                break;
                            case 114:
                            case 127:
                                imageName = "NavForecastSlipperyRoad";
                                break;
                            case 117:
                                imageName = "NavForecastNarrow";
                                break;
                            case 118:
                                imageName = "NavForecastMobileRiskZone";
                                break;
                            case 119:
                            case 120:
                                imageName = "NavForecastClosedRoad";
                                break;
                            case 121:
                                imageName = "NavForecastRadarMobileMobile";
                                break;
                            case 125:
                                imageName = "NavForecastDistorTedRoad";
                                break;
                            case 126:
                                imageName = "NavForecastReducedVisibility";
                                break;
                            case 201:
                            case 209:
                                imageName = "NavForecastRadarStop";
                                break;
                            case 202:
                                imageName = "NavForecastRadarDistance";
                                break;
                            case 208:
                                imageName = "NavForecastRadarFixed";
                                break;
                            case 220:
                            case 230:
                                imageName = "NavForecastRadarTutor";
                                break;
                            case 231:
                            case 232:
                            case 233:
                            case 234:
                            case 239:
                                imageName = "NavForecastDangerZone";
                                break;
                            case 240:
                                imageName = "NavForecastZTL";
                                break;
                        }

                        // The image bytes come from the current theme, so cached bitmaps reflect
                        // the theme in use when each type was first seen.
                        byte[] bytes = themeManager.getImageBytes(imageName);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // A failed decode leaves the type out of the cache, so it is tried again
                        // on the next call and skipped when drawing.
                        if (bitmap != null) {
                            bitmapCache.put(poiType, bitmap);
                        }
                    }
                }
            }

            // liste des icones à enlever
            ArrayList<Integer> toRemove = new ArrayList<Integer>();
            // Keys are collected first and removed afterwards, because removing from the map while
            // iterating its key set would throw ConcurrentModificationException.
            for (Integer current : bitmapCache.keySet()) {
                if (!neededPoiTypeIcons.contains(current)) {
                    toRemove.add(current);
                }
            }

            // cleaning du cache
            for (Integer elt : toRemove) {
                // Recycling happens under the lock, so onDraw cannot be holding one of these
                // bitmaps when it is freed.
                Bitmap bitmap = bitmapCache.remove(elt);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            // postInvalidate rather than invalidate, because this method may run off the UI
            // thread.
            postInvalidate();
        }
    }

}
