/*
 * Draws a workout's GPS route on a GoogleMap: a polyline through the valid snapshots, a start
 * marker, either distance markers or split markers, a peak-heart-rate marker, and either a finish
 * flag or a current-position dot. Historical workouts load all their points at once through
 * showHistoricalWorkout. Live workouts call showLiveWorkout first and then feed points through
 * addSnapshot, and each accepted point triggers a full redraw. The snapshot list and the min/max
 * latitude and longitude fields are shared state. Each accepted snapshot widens the bounds, and
 * redraw ends in adjustRegionForMap, which either fits the camera to those bounds or centres it on
 * the latest point.
 */
package com.elvalio.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.util.DensityTool;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WSplit;
import com.elvalio.kit.workout.WorkoutPresenter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * WorkoutMap - Given a WorkoutPresenter object, builds a Google Map view.
 */
public class WorkoutMap {

    private static final String TAG = "WorkoutMap";

    // Marker Type IDs
    private static final int TYPE_MILE_MARKER = 0;
    private static final int TYPE_SPLIT_MARKER = 1;
    private static final int TYPE_START_MARKER = 2;
    private static final int TYPE_RESOURCE_MARKER = 3;
    /**
     * Used in two places: it converts the marker spacing from kilometres into miles, and it
     * converts marker labels from miles into kilometres.
     */
    public static final float KM_PER_MILE = 1.609344f;

    /**
     * Zoom level used by the last-position view when centring on the newest snapshot.
     */
    public static final int STREET_LEVEL_ZOOM = 18;

    /**
     * Live mode draws a current-position dot at the newest point and leaves out the finish flag.
     * Historical mode draws the flag and leaves out the dot.
     */
    public static final int MAP_DATAMODE_LIVE = 0;
    public static final int MAP_DATAMODE_HISTORICAL = 1;

    private Context context;
    private GoogleMap googleMap;
    /**
     * Holds only snapshots that passed isValidSnapshot, in route order. The last entry is treated
     * as the current or final position.
     */
    private ArrayList<WSnapshot> snapshotArray;
    private WorkoutPresenter workout;

    private int dataMode;
    private boolean routeViewMode;// represents full view vs. last position
    private boolean distanceOn;// true - put down distance markers, false - put down lap markers
    private boolean singleClick;

    /**
     * Bounding box of the accepted snapshots. adjustMapBoundaries widens it and nothing here
     * shrinks it. The constructor starts each bound at the opposite extreme, so the first valid
     * point sets all four.
     */
    private double maxLat;
    private double maxLon;
    private double minLat;
    private double minLon;

    /**
     * Keeps the application context, so the map holds no Activity reference. The defaults are
     * historical data, full-route view, split markers and no scroll gestures.
     */
    public WorkoutMap(Context context, GoogleMap googleMap) {
        this.context = context.getApplicationContext();
        this.googleMap = googleMap;

        snapshotArray = new ArrayList<>();

        setDataMode(MAP_DATAMODE_HISTORICAL);
        setRouteViewMode(true);
        setDistanceOn(false);
        setScrollingEnabled(false);

        maxLat = -90;
        maxLon = -180;
        minLat = 90;
        minLon = 180;
    }

    /**
     * Switches to live display: the camera follows the last point, distance markers are used and
     * the blue dot is shown. No points are loaded here. They arrive later through addSnapshot,
     * which only redraws once this method has stored a workout. A null workout leaves everything
     * unchanged.
     */
    public void showLiveWorkout(WorkoutPresenter workout) {
        if (workout != null) {
            this.workout = workout;
            setRouteViewMode(false);
            setDataMode(WorkoutMap.MAP_DATAMODE_LIVE);
            setDistanceOn(true);

            googleMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    /**
     * Rebuilds the snapshot list from the workout's saved snapshots, keeps only valid coordinates,
     * widens the bounds for each one, and then draws once. More than one split selects split
     * markers; otherwise distance markers are used. A null workout does nothing.
     */
    public void showHistoricalWorkout(WorkoutPresenter workout) {
        if (workout != null) {
            this.workout = workout;

            // Draw the entire workout from saved snapshots
            snapshotArray.clear();

            if (this.workout.getSplitsArray() != null && this.workout.getSplitsArray().size() > 1) {
                setDistanceOn(false);// use splits
            } else {
                setDistanceOn(true);// use mile markers
            }

            googleMap.getUiSettings().setZoomControlsEnabled(false);

            ArrayList<WSnapshot> workoutSnapshots = workout.getSnapshotArray();

            DebugLog.d(TAG, "Snapshots size before removal of invalid coordinates: " + workoutSnapshots.size());

            for (int i = 0; i < workoutSnapshots.size(); i++) {
                WSnapshot snap = workoutSnapshots.get(i);

                if (isValidSnapshot(snap)) {
                    snapshotArray.add(snap);
                    adjustMapBoundaries(snap);
                }
            }

            DebugLog.d(TAG, "Snapshots size after removal of invalid coordinates: " + snapshotArray.size());

            redraw();
        }
    }

    /**
     * Clears every overlay and redraws the whole route from snapshotArray, so the cost grows with
     * the number of points. Each live addSnapshot therefore repaints everything. When the list is
     * empty nothing is cleared or drawn; only the timing is logged.
     */
    public void redraw() {
        long startTime = System.currentTimeMillis();

        if (snapshotArray.size() > 0) {
            clearOverlays();
            float mileCount = 0;
            int arraySize = snapshotArray.size();
            double currLatitude;
            double currLongitude;
            float currDistance;
            WSnapshot snap;
            Bitmap image;

            WSnapshot lastSnapshot = snapshotArray.get(arraySize - 1);

            // Total distance in miles. It decides the marker spacing for the whole route.
            float lastDistance = lastSnapshot.getMiles();

            // Current location
            if (dataMode == WorkoutMap.MAP_DATAMODE_LIVE) {
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(lastSnapshot.getLatitude(), lastSnapshot.getLongitude())) //Place where marker should be drawn
                        .anchor(0.5f, 0.5f) //about the center of the marker graphic
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_blue_dot))
                );
            }

            // The spacing is chosen from the total in miles whatever the display units. For
            // example, 30 miles gives 3.0.
            float markerIncrementDistance = getMileMarkerSeparationDistance(lastDistance);

            // Units
            boolean metric = (!Profile.getInstance(context).isUnitOfMeasureStandard());

            // Alter by metric offset
            float unitMultiplier = (metric ? KM_PER_MILE : 1.0f);
            // In metric the spacing becomes a kilometre interval expressed in miles: 1.0 /
            // 1.609344 ≈ 0.621 miles. Markers then fall about every 1 km, while distances are
            // still compared in miles.
            markerIncrementDistance = (markerIncrementDistance / unitMultiplier);

            // Route for polyline on Google Maps
            LatLng[] routeCoords = new LatLng[snapshotArray.size()];

            // Starts at the first point and is replaced only by a strictly higher positive BPM.
            // When several points share the peak, the earliest one wins.
            WSnapshot maxHRSnapshot = snapshotArray.get(0);

            for (int i = 0; i < snapshotArray.size(); i++) {

                snap = snapshotArray.get(i);
                currDistance = snap.getMiles();
                if (snap.getCurrBPM() > 0 && snap.getCurrBPM() > maxHRSnapshot.getCurrBPM()) {

                    maxHRSnapshot = snap;
                }

                currLatitude = snap.getLatitude();
                currLongitude = snap.getLongitude();
                routeCoords[i] = new LatLng(currLatitude, currLongitude);


                // The start marker always shows 0, whatever the first snapshot's distance.
                if (i == 0) {// first point

                    image = getMarker(TYPE_START_MARKER, 100, String.format("%d", 0), 0);

                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(currLatitude, currLongitude)) //Place where marker should be drawn
                            .anchor(0.5f, 0.5f) //about the center of the marker graphic
                            .icon(BitmapDescriptorFactory.fromBitmap(image)));

                } else if (i == (snapshotArray.size() - 1)) {// last point

                    // Anchored at the bottom-right corner of the flag image, so the flag sits just
                    // up and to the left of the final point.
                    if (dataMode != WorkoutMap.MAP_DATAMODE_LIVE ) {// Checkered Flag
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(currLatitude, currLongitude))
                                .anchor(1.0f, 1.0f)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_checkered_flag)));
                    }

                } else {
                    // Mile markers
                    if (distanceOn || workout.getSplitsArray().size() == 0) {

                        // A marker goes on the first interior point that passes the previous
                        // marker plus the spacing. mileCount takes the actual distance, not a
                        // rounded one. With 1-mile spacing and points at 0.98 and 1.02, the marker
                        // lands on 1.02 and the next threshold becomes 2.02.
                        if (currDistance > (mileCount + markerIncrementDistance)) {
                            mileCount = currDistance;

                            // The label is the whole number of display units, truncated. For 1.02
                            // miles it shows 1 in standard units; in metric, 1.02 × 1.609344 ≈
                            // 1.64 also shows 1.
                            int drawMile = (int) (currDistance * unitMultiplier);
                            image = getMarker(TYPE_MILE_MARKER, 100, String.format("%d", drawMile), 0);

                            googleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(currLatitude, currLongitude))
                                    .anchor(0.5f, 0.5f) //about the center of the marker graphic
                                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
                        }
                    }
                }// end if/else - interior points
            }

            // This condition is the exact negation of the distance-marker test above, so each
            // route gets distance markers or split markers, never both.
            if (!distanceOn && workout.getSplitsArray().size() != 0) {
                // Draw split markers
                ArrayList<WSplit> splitArray = workout.getSplitsArray();

                for (int i = 0; i < splitArray.size(); i++) {
                    WSplit split = splitArray.get(i);

                    // The end split gets no marker, but the label still uses i + 1, so the
                    // numbers shown stay tied to each split's position in the list.
                    if (split.getType() != WSplit.SPLIT_TYPE_END) {
                        image = getMarker(TYPE_SPLIT_MARKER, 100, String.format("%d", (i + 1)), 0);

                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(split.getLatitude(), split.getLongitude())) //Place where marker should be drawn
                                .anchor(0.5f, 0.5f) //about the center of the marker graphic
                                .icon(BitmapDescriptorFactory.fromBitmap(image)));
                    }
                }

            }

            // Draw path
            PolylineOptions polylineOptions = new PolylineOptions();

            for (LatLng latLng : routeCoords) {
                polylineOptions.add(latLng);
            }

            // The width is 7 units adjusted for screen density by DensityTool.
            googleMap.addPolyline(polylineOptions
                    .color(ColorUtil.getMapRouteColor())
                    .width(DensityTool.adjustToDensity(this.context, 7.0f))
            );

            // Draw heart rate
            if (maxHRSnapshot != null && maxHRSnapshot.getCurrBPM() > 0) {
                int mhr = (int) maxHRSnapshot.getCurrBPM();
                image = getMarker(TYPE_RESOURCE_MARKER, 150, String.format("%d", mhr), R.drawable.widget_heart_icon_red);

                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(maxHRSnapshot.getLatitude(), maxHRSnapshot.getLongitude()))
                        .snippet(String.format("Maximum HR (%d) was reached here!", mhr))
                        .anchor(0.5f, 0.5f) //about the center of the marker graphic
                        .icon(BitmapDescriptorFactory.fromBitmap(image)));

            }

            // The camera moves only after every overlay has been added.
            adjustRegionForMap();
        }

        long currTPlus = System.currentTimeMillis();

        DebugLog.i(TAG,"TOTAL TIME TO DRAW MAP: " + (currTPlus - startTime) + " ms");
    }

    /**
     * Returns a square markerSize-pixel ARGB bitmap with white text centred on it. For
     * TYPE_RESOURCE_MARKER, the drawable resourceId is stretched to fill the bitmap and the text
     * is smaller. Every other type gets a filled circle with a radius of 0.4 × width. Its colour
     * is the mile-marker colour for TYPE_MILE_MARKER and the start/lap colour for the other types.
     */
    private Bitmap getMarker(int markerType, int markerSize, String text, int resourceId)
    {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap image = Bitmap.createBitmap(markerSize, markerSize, conf);
        Canvas canvas = new Canvas(image);

        int textSize = DensityTool.adjustToDensity(context, 16.0f);

        if (markerType == TYPE_RESOURCE_MARKER) {
            textSize = DensityTool.adjustToDensity(context, 14.0f);

            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resourceId);
            // Scaling to exactly markerSize makes the centring offsets below come out as 0.
            bmp = Bitmap.createScaledBitmap(bmp, markerSize, markerSize, false);

            // Draw the bitmap in the center of the canvas
            int resourceX = (canvas.getWidth() - bmp.getWidth()) / 2;
            int resourceY = (canvas.getHeight() - bmp.getHeight()) / 2;

            canvas.drawBitmap(bmp, resourceX, resourceY, null);
        } else {
            // Background circle
            Paint markerpaint = new Paint();
            if (markerType == TYPE_MILE_MARKER) {
                markerpaint.setColor(ColorUtil.getMapMileMarkerColor());
            } else {
                markerpaint.setColor(ColorUtil.getMapStartLapMarkerColor());
            }

            int circleX = canvas.getWidth() / 2;
            int circleY = (int)(canvas.getHeight() / 2 - (markerpaint.descent() + markerpaint.ascent()) / 2);

            canvas.drawCircle(circleX, circleY, canvas.getWidth() * 0.40f, markerpaint);
        }

        // Marker Text
        Paint textpaint = new Paint();
        textpaint.setColor(Color.WHITE);
        // Style 1 is Typeface.BOLD.
        textpaint.setTypeface( Typeface.create( Typeface.DEFAULT, 1 ) );
        textpaint.setTextSize(textSize);

        textpaint.setTextAlign(Paint.Align.CENTER);
        textpaint.setAntiAlias(true);

        int textX = canvas.getWidth()/2;
        // Ascent is negative, so subtracting half of (descent + ascent) moves the baseline down.
        // This centres the glyphs vertically rather than their baseline.
        int textY = (int)((canvas.getHeight()/2) - ((textpaint.descent() + textpaint.ascent()) / 2));

        canvas.drawText(text, textX, textY, textpaint);

        return image;
    }

    /**
     * Maps the total route distance in miles to a marker interval, so longer routes get fewer
     * markers: under 12 gives 1, under 24 gives 2, and so on up to 50 for 500 and over. The result
     * is in miles; redraw converts it for metric.
     */
    private float getMileMarkerSeparationDistance(float lastDist) {
        float markerIncrementDistance;

        if (lastDist < 12) {// less than 12 miles
            markerIncrementDistance = 1.0f;
        } else if (lastDist < 24) {// less than 24
            markerIncrementDistance = 2.0f;
        } else if (lastDist < 36) {// 24-36
            markerIncrementDistance = 3.0f;
        } else if (lastDist < 48) {// 36-48
            markerIncrementDistance = 4.0f;
        } else if (lastDist < 64) {// 48-64 (100k)
            markerIncrementDistance = 5.0f;
        } else if (lastDist < 100) {// 64-100 (100 miles)
            markerIncrementDistance = 10.0f;
        } else if (lastDist < 500) {// 100-500
            markerIncrementDistance = 20.0f;
        } else { // 500-infinity
            markerIncrementDistance = 50.0f;
        }

        return markerIncrementDistance;
    }

    /**
     * Removes all markers and polylines, including the live position dot. This is why redraw must
     * add everything again.
     */
    private void clearOverlays() {
        DebugLog.d(TAG, "clearOverlays()");
        googleMap.clear();
    }

    /**
     * Widens the bounding box to include this snapshot. Invalid coordinates are ignored and leave
     * the box unchanged.
     */
    private void adjustMapBoundaries(WSnapshot snap) {
        if (isValidSnapshot(snap)) {
            if (snap.getLatitude() > maxLat) {//pos going up
                maxLat = snap.getLatitude();
            }

            if (snap.getLatitude() < minLat) {//pos going down
                minLat = snap.getLatitude();
            }

            if (snap.getLongitude() > maxLon) {//pos going right
                maxLon = snap.getLongitude();
            }

            if (snap.getLongitude() < minLon) {//pos going left
                minLon = snap.getLongitude();
            }
        }
    }

    /**
     * Full-route mode fits the camera to the bounding box with no padding in a 1 ms animation,
     * then zooms out one more level when that finishes. A cancelled animation skips the zoom-out.
     * Building the bounds needs at least one valid snapshot to have been recorded, which redraw
     * guarantees by calling this only when the list is non-empty. Last-position mode centres on
     * the newest snapshot at street level.
     */
    public void adjustRegionForMap() {
        if (routeViewMode) {
            // Try to get the entire bounds of the map around the route
            DebugLog.d(TAG, "Full route view");
            LatLngBounds region  = new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));

            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(region, 0), 1, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // Back off one zoom level around the fitted route
                    googleMap.animateCamera(CameraUpdateFactory.zoomOut());
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Last position view
            DebugLog.d(TAG, "Last snapshot route view");
            int n = snapshotArray.size();
            if (n > 0) {
                WSnapshot snap = snapshotArray.get(n - 1);
                centerMapAtSnapshot(snap);
            }
        }
    }

    /**
     * An invalid snapshot leaves the camera where it is.
     */
    private void centerMapAtSnapshot(WSnapshot snap) {
        if (isValidSnapshot(snap)) {
            LatLng position = new LatLng(snap.getLatitude(), snap.getLongitude());

            // Zoom to street level at the given position
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, WorkoutMap.STREET_LEVEL_ZOOM));
        }
    }

    /**
     * The tap location is ignored. Each tap switches between full-route and last-position view,
     * and redraw then moves the camera to match.
     */
    public void handleSingleClick(float locationInViewX, float  locationInViewY) {
        setRouteViewMode(!routeViewMode);
        redraw();
    }

    public void handleDoubleClick(float locationInViewX, float  locationInViewY) {}

    /**
     * Entry point for live data. Invalid points are dropped silently. Valid points are appended
     * and widen the bounds, and the map redraws only once a workout has been set.
     */
    public void addSnapshot(WSnapshot snap) {
        DebugLog.i(TAG,"addSnapshot()");

        if (isValidSnapshot(snap)) {
            snapshotArray.add(snap);
            adjustMapBoundaries(snap);

            if (workout != null) {
                redraw();
            }
        }
    }

    /**
     * Rejects a point whose latitude is -91 or longitude is -181, both outside the valid
     * coordinate range. It also rejects a point where either coordinate is exactly 0.
     */
    private boolean isValidSnapshot(WSnapshot snap) {
        return (snap.getLatitude() != -91d && snap.getLongitude() != -181d && snap.getLatitude() != 0d && snap.getLongitude() != 0d);
    }

    public void setDataMode(int dataMode) {
        this.dataMode = dataMode;
    }

    public void setRouteViewMode(boolean b) {
        this.routeViewMode = b;
    }

    public void setDistanceOn(boolean distanceMode) {
        this.distanceOn = distanceMode;
    }

    /**
     * Reads straight from the map's UI settings, so the result reflects changes made anywhere on
     * the same map.
     */
    public boolean isScrollingEnabled() {
        return googleMap.getUiSettings().isScrollGesturesEnabled();
    }

    public void setScrollingEnabled(boolean b) {
        googleMap.getUiSettings().setScrollGesturesEnabled(b);
    }

    /**
     * True selects satellite imagery and false selects the normal map.
     */
    public void setSatelliteModeOn(boolean b) {
        if (b) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

}
