/*
 * Manages the AMap route markers, route line and area polygon for a map view, plus live markers
 * for the drone and the person. Most route points come in as map positions, screen points or the
 * drone's position, pass a 0.5 m spacing check and become draggable markers, and then the one
 * polyline is redrawn from them. Points added through addLinePoint are also kept in linePoints,
 * and that list is the source of their line. Dragging is tracked across the three drag callbacks
 * through dragIndex, so drag start must run before drag and drag end. Every drawing path shares
 * the polyline field and removes the previous line first.
 */
package app.map.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import util.Logger;
import app.map.AppDrawables;
import app.map.AppIds;
import app.map.AppLayouts;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** 描述：标签管理 */
public class MarkerManager {
    private Context context;
    private AMap aMap;
    /** 画面上显示的航线标记点 */
    private List<Marker> markers ;
    /** 画面上显示的航线标记点 */
    private List<LatLng> linePoints;
    /** 航线绘制 线 */
    private Polyline polyline;
    private int dragIndex = - 1 ; // index of the dragged marker in the list
    private boolean enabled = false ;
    private Polygon polygon;

    private AMap.InfoWindowAdapter infoWindowAdapter;
    /** Marker信息Popup 窗口布局 */
    private View infoWindowView = null;

    /**
     * uavLatLng is written under the static uavLock by setUavLatLng and read under it by
     * addUavMarker; volatile makes each write visible to other threads.
     */
    private volatile LatLng uavLatLng;
    private volatile LatLng lastUavLatLng;
    private volatile Marker uavMarker;
    /**
     * Both locks are static, so every MarkerManager instance shares them.
     */
    private final static Object uavLock = new Object();
    private volatile LatLng personLatLng;
    private volatile Marker personMarker;
    private final static Object personLock = new Object();
    /**
     * Redraw counter for the person marker; see drawPersonMarker.
     */
    private int  personFrame;

    /**
     * aMap is dereferenced right away to register the four listeners, so it must not be null here,
     * although later methods still check it.
     */
    public MarkerManager(Context context, AMap aMap) {
        markers = new LinkedList<>();
        linePoints = new ArrayList<>();
        this.aMap = aMap;
        this.context = context;
        infoWindowAdapter = new AMap.ImageInfoWindowAdapter(){

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                // The layout is inflated once and reused for every marker; only its button
                // listener is rebound to the marker being shown.
                if (infoWindowView == null) {
                    infoWindowView = (LayoutInflater.from(context)).inflate(AppLayouts.dialog_marker, null);
                }
                setupInfoWindowButton(marker, infoWindowView);
                return infoWindowView;
            }

            @Override
            public long getInfoWindowUpdateTime() {
                return 0;
            }
        };
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setOnMarkerDragListener(markerDragListener);
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        aMap.setOnInfoWindowClickListener(infoWindowClickListener);
    }

    /***********************************************************************************************
     *
     * 绘制单条航线的情况：
     *  1. 拖动修改航点
     *  2. 增加一个航点/ 末尾删除一个航点
     *
     ***********************************************************************************************/

    private AMap.OnMarkerClickListener markerClickListener = (marker -> {
        // Returning false leaves the click unconsumed, so the map's default marker-click handling
        // still runs.
        return false;
    });
    AMap.OnMarkerDragListener markerDragListener = new AMap.OnMarkerDragListener() {

        @Override
        public void onMarkerDrag(Marker marker) {
            Logger.d("SydMarkerManager", "onMarkerDrag:", marker.getPosition().toString(),", pointLocation:",dragIndex);
            // Rejects moves when onMarkerDragStart found no listed marker with this id, because
            // dragIndex is then still -1.
            if (markers.isEmpty() || dragIndex == -1) {
                Logger.e("SydMarkerManager", "lineList is empty or pointLocation is -1");
                return;
            }
            // The line follows the marker while it moves because it is rebuilt from all marker
            // positions on every drag event. Markers added by addLinePointAt alone have no line yet.
            if (polyline != null) {
                polyline.remove();
            }
            // The dragged Marker object itself replaces the entry, so drawMarkerLine reads its
            // current position.
            markers.set(dragIndex, marker);
            drawMarkerLine();
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            Logger.d("SydMarkerManager", "onMarkerDragEnd:", marker.getPosition().toString());
            if (markers.isEmpty()) {
                Logger.e("SydMarkerManager", "onMarkerDragEnd:fingerList is Empty");
                return;
            }

            // Resetting dragIndex makes onMarkerDrag reject moves until the next drag start finds
            // a listed marker.
            if (dragIndex != -1) {
                Logger.d("SydMarkerManager", "onMarkerDragEnd pointLocation:", dragIndex);
                markers.set(dragIndex, marker);
                dragIndex = -1;
            }
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            LatLng latLng = marker.getPosition();
            if (markers.isEmpty()) {
                Logger.e("SydMarkerManager", "lineList is empty onMarkerDragStart:", latLng.toString());
                return;
            }

            // Matches by id. markers is a LinkedList, so each get(i) walks the list, and a marker
            // that is not listed leaves dragIndex unchanged.
            for (int i = 0; i < markers.size(); i++) {
                String id = markers.get(i).getId();
                if (marker.getId().equals(id)) { // To compare ID instead aMaker Object or Position
                    dragIndex = i; // get the location of marker in lineList
                    Logger.d("SydMarkerManager", "onMarkerDragStart index:", dragIndex);
                    break;
                }
            }
            Logger.d("SydMarkerManager", "onMarkerDragStart:", latLng.toString());
        }
    };

    /**
     * Only the marker's title changes here.
     */
    AMap.OnInfoWindowClickListener infoWindowClickListener = marker -> {
        marker.setTitle("infowindow clicked");
        Logger.d("SydMarkerManager", "AMap.OnInfoWindowClickListener marker:", marker.toString());
    };

    /**
     * The position is captured when the window is built; the Toast shows latitude and longitude on
     * separate lines, each followed by a newline.
     */
    private void setupInfoWindowButton(Marker marker, View infoWindowView) {
        Button button = infoWindowView.findViewById(AppIds.marker);

        LatLng latLng = marker.getPosition();
        String point =latLng.latitude + "\n" +latLng.longitude + "\n";

        button.setOnClickListener(v -> {
            Toast.makeText(context, point, Toast.LENGTH_SHORT).show();
        });

    }

    private Bitmap createLabelBitmap(String num){
        Bitmap newBmp; // 在原始位图上进行操作得到新的位图
        Bitmap oldBmp = BitmapDescriptorFactory.fromResource(AppDrawables.icon_draw_uav_large).getBitmap(); // 获取原始位图
        // The Canvas draws onto this mutable ARGB_8888 copy, so the decoded icon bitmap itself is
        // never drawn on.
        newBmp = oldBmp.copy(Bitmap.Config.ARGB_8888, true); // 创建一个新的和SRC长度宽度一样的可写位图
        Canvas canvas = new Canvas(newBmp);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(25);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float heightPoint = fm.top;
        float heightAscent = fm.bottom;
        // This baseline centres the text vertically: half the height minus the mean of top (which
        // is negative) and bottom. For a 100 px icon with top -24 and bottom 6, y = 50 + 12 - 3 =
        // 59.
        int y = (int) (newBmp.getHeight() / 2 - heightPoint / 2 - heightAscent / 2);
        // The x value is half the width by integer division; with Align.CENTER the text is centred
        // on it.
        canvas.drawText(num,newBmp.getWidth()/2,y,textPaint);  // 在位图中心画入num
        return newBmp;
    }

    /**
     * 判断当前位置是否距离某些位置有一定距离;
     *
     * @param current
     * @return boolean
     */
    private boolean isFarFromPoints(LatLng current, List<LatLng> points) {
        // A null input counts as too close, so nothing is added. An empty list returns true, so
        // the first non-null point is accepted.
        if (points == null || current == null) {
            return false;
        }
        for (int i = 0; i < points.size(); i++) {
            LatLng other = points.get(i);
            float distance = AMapUtils.calculateLineDistance(other, current);
            Logger.d("survey, 测绘," + "当前点:" + current + ", 对比点:" + other + ", 距离:" + distance);
            // calculateLineDistance gives metres, so a point within half a metre of any existing
            // one is rejected: 0.4 m apart returns false, 0.6 m passes.
            if (distance <= 0.5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as isFarFromPoints, but it reads each marker's current position, so dragged
     * markers are compared where they now stand.
     */
    private boolean isFarFromMarkers(LatLng current, List<Marker> markers) {
        if (markers == null || current == null) {
            return false;
        }
        for (int i = 0; i < markers.size(); i++) {
            LatLng other = markers.get(i).getPosition();
            float distance = AMapUtils.calculateLineDistance(other, current);
            Logger.d("survey, 测绘," + "当前点:" + current + ", 对比点:" + other + ", 距离:" + distance);
            if (distance <= 0.5) {
                return false;
            }
        }
        return true;
    }

    /**
     * 增加一个航点
     * @param latLng
     * @return bool
     */
    private boolean addPointToLine(LatLng latLng) {
        // The point goes into linePoints, then the shown markers are destroyed and one is added at
        // the new point; the line is drawn from linePoints, so the earlier points stay on it.
        if (isFarFromPoints(latLng, linePoints)) {
            linePoints.add(latLng);
            for (Marker mk : markers) { // Remove last head  of line segment
                mk.destroy();
            }
            Marker mk = aMap.addMarker(new MarkerOptions().
                    anchor(0.5f, 0.5f).
                    position(latLng).                  // Position of the marker on the map in gps value
                    draggable(true)); // Can be dragged=true
            MarkerAnimator.animateMarker(aMap, mk);
            markers.add(mk);
            Logger.d("SydMarkerManager", "setScreenLocation:", latLng.toString());
            return drawPointLine();
        }
        return false;
    }
    /**
     * 增加一个航点
     * @param latLng
     * @return bool
     */
    private boolean addMarkerPoint(LatLng latLng) {
        // Unlike addPointToLine, the earlier markers stay, and the line is rebuilt from all marker
        // positions.
        if (isFarFromMarkers(latLng, markers)) {
            Marker mk = aMap.addMarker(new MarkerOptions().
                    anchor(0.5f, 0.5f).
                    position(latLng).                  // Position of the marker on the map in gps value
                    draggable(true)); // Can be dragged=true
            MarkerAnimator.animateMarker(aMap, mk);
            markers.add(mk);
            Logger.d("SydMarkerManager", "setScreenLocation:", latLng.toString());
            return drawMarkerLine();
        }
        return false;
    }

    private void drawPersonMarker() {
        // When personFrame is 0, every call redraws. From a nonzero value, each call counts up and
        // wraps at 5, e.g. 3 to 4 to 5 then 0, and the call after that redraws.
        if (personFrame == 0) {
            if (aMap != null) {
                // The old marker is destroyed before the new one is added, so at most one person
                // marker is shown, and none when the new position is null.
                if (personMarker != null) {
                    personMarker.destroy();
                }
                if (personLatLng != null) {
                    // The position is used as given; the drone marker is converted with
                    // CoordinateConverter.toGcj02 first.
                    personMarker = aMap.addMarker(new MarkerOptions()
                            .position(personLatLng)
                            .anchor(0.5f,0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                    BitmapFactory.decodeResource(context.getResources(), AppDrawables.icon_person_location)))
                            .setFlat(true)
                            .draggable(false));
                    Logger.log("SydMarkerManager", "drawPersonMarker() mPersonLatLng:", personLatLng);
                } else {
                    Logger.e("SydMarkerManager", "drawPersonMarker() mPersonLatLng is null");
                }
            }
        } else {
            personFrame++;
            if (personFrame == 5) {
                personFrame = 0;
            }
        }
    }

    private void drawUavMarker() {
        if (aMap != null) {
            if (uavMarker != null) {
                uavMarker.destroy();
            }
            if (uavLatLng != null) {
                // Only the drawn position is converted; uavLatLng keeps the value passed to
                // setUavLatLng, and that is what getUavLatLng returns.
                uavMarker = aMap.addMarker(new MarkerOptions()
                        .position(CoordinateConverter.toGcj02(uavLatLng))
                        .anchor(0.5f,0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(context.getResources(),AppDrawables.icon_draw_uav)))
                        .setFlat(true)
                        .draggable(false));
                Logger.log("SydMarkerManager", "drawUavMarker() mUavLatLng:", uavLatLng);
            } else {
                Logger.e("SydMarkerManager", "drawUavMarker() mUavLatLng is null");
            }
        }
    }

    /**
     * When linePoints is empty, the old line is removed, false is returned, and polyline still
     * refers to the removed line.
     */
    private boolean drawPointLine() {
        if (polyline != null) {
            polyline.remove();
        }
        if (!linePoints.isEmpty()) {
            polyline = aMap.addPolyline((new PolylineOptions())
                    .addAll(linePoints)
                    .width(2)
                    .color(Color.argb(255, 1, 1, 1)));
            return true;
        }
        return false;
    }
    /**
     * Positions are read from the markers at call time, so drags and removals show. The colour
     * argb(255,1,1,1) is 0xFF010101.
     */
    private boolean drawMarkerLine() {
        if (polyline != null) {
            polyline.remove();
        }
        if (!markers.isEmpty()) {
            List<LatLng> latLngList = new LinkedList<>();
            for (Marker marker : markers) {
                latLngList.add(marker.getPosition());
            }
            polyline = aMap.addPolyline((new PolylineOptions())
                    .addAll(latLngList)
                    .width(2)
                    .color(Color.argb(255, 1, 1, 1)));
            return true;
        }
        return false;
    }

    /**
     * Inserts with no distance check and no redraw. List.add throws IndexOutOfBoundsException when
     * idx is below 0 or above markers.size().
     */
    public void addLinePointAt(LatLng latLng, int idx) {
            Marker mk = aMap.addMarker(new MarkerOptions().
                    anchor(0.5f, 0.5f).
                    position(latLng).                 // Position of the marker on the map in gps value
                    draggable(true)); // Can be dragged=true
            MarkerAnimator.animateMarker(aMap, mk);
            markers.add(idx, mk);
    }
    /**
     * The flag gates only addUavMarker and addLastUavMarker; the other add methods ignore it.
     */
    public void setEnabled(boolean action) {
        enabled = action;  // TRUE: to allow dropping
    }

    /**
     * The result comes from drawMarkerLine, so removing the only marker returns false even though
     * a marker was removed.
     */
    public boolean removeLastMarker() {
        if (!markers.isEmpty()) {
            Marker marker = markers.get(markers.size() - 1);
            marker.destroy();
            markers.remove(markers.size() - 1);
            Logger.d("SydMarkerManager", "cancelLastMarket remove:", marker.getPosition());
            return drawMarkerLine();
        }
        return false;
    }

    public boolean addMarkerAtScreen(Point point) {
        // Turns the screen pixel into a map position with the current projection. No anchor is
        // set, so this marker uses the default anchor, unlike the other add paths.
        LatLng latLng = aMap.getProjection().fromScreenLocation(point);
        if (isFarFromMarkers(latLng, markers)) {
            Marker mk = aMap.addMarker(new MarkerOptions().
                    position(latLng).                 // Position of the marker on the map in gps value
                    draggable(true)); // Can be dragged=true
            MarkerAnimator.animateMarker(aMap, mk);
            markers.add(mk);
            Logger.d("SydMarkerManager", "setScreenLocation:", latLng.toString());
            return drawMarkerLine();
        }
        return false;
    }


    public boolean addLinePoint(LatLng latLng) {
        // Converts first, so linePoints holds converted positions and the 0.5 m check compares
        // converted values.
        return  addPointToLine( CoordinateConverter.toGcj02(latLng));
    }

    public boolean showLinePath(List<LatLng> list) {
        // clearAll drops earlier markers, the line, the polygon and linePoints, so each call
        // starts from an empty map.
        clearAll();
        if (aMap == null) {
            return false;
        }
        Marker mk;
        for (LatLng ll : list) {
            mk = aMap.addMarker(new MarkerOptions().
                    anchor(0.5f, 0.5f).
                    position(ll).                 // Position of the marker on the map in gps value
                    draggable(true)); // Can be dragged=true
            MarkerAnimator.animateMarker(aMap, mk);
            markers.add(mk);
            // The camera moves to each point in turn and ends centred on the last one.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
        }
        // The line is built from the list itself; a later drag rebuilds it from the marker
        // positions instead.
        polyline = aMap.addPolyline((new PolylineOptions())
                .addAll(list)
                .width(2)
                .color(Color.argb(255, 1, 1, 1)));
        if (polyline != null) {
            return true;
        }
        return false;
    }

    public boolean showNumberedMarkers(List<LatLng> list, View view) {
        clearAll();
        if (aMap == null) {
            return false;
        }
        Marker mk;
        for (int i = 0; i <list.size(); i++) {
            // Labels count from 1: the first point shows "1", the tenth shows "10".
            mk = aMap.addMarker(new MarkerOptions().
                    anchor(0.5f, 0.5f).
                    position(list.get(i)).// Position of the marker on the map in gps value
                    draggable(true).      // Can be dragged=true
                    icon(BitmapDescriptorFactory.fromBitmap(createLabelBitmap(String.valueOf(i + 1)))));
            MarkerAnimator.animateMarker(aMap, mk);
            markers.add(mk);
        }
        polyline = aMap.addPolyline((new PolylineOptions())
                .addAll(list)
                .width(2)
                .color(Color.argb(255, 1, 1, 1)));
        if (polyline != null) {
            return true;
        }
        return false;
    }

    /**
     * Stores the new position, then draws the marker on it.
     */
    public void setPersonLatLng(LatLng latLng) {
        // Drawing happens inside the lock, so two threads cannot destroy and add person markers at
        // the same time.
        synchronized (personLock) {
            personLatLng = latLng;
            drawPersonMarker();
        }
    }

    /**
     * Remove all marker and line
     */
    public boolean clearAll() {
        if(linePoints != null) {
            linePoints.clear();
        }
        // The line and the polygon go whether or not markers are shown: drawPolygon adds no markers.
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        // Returns false when no markers were shown, even though the line, the polygon and
        // linePoints were still cleared.
        if (markers.isEmpty()) {
            Logger.d("SydMarkerManager", "dotRemoverAllStatus fingerList is empty");
            return false;
        }
        for (Marker mk : markers) {
            mk.destroy();
        }
        Logger.d("SydMarkerManager", "dotRemoverAllStatus remove");
        markers.clear();
        return true;
    }

    /**
     * 绘制多边形
     *
     * @param latLngList
     */
    public boolean drawPolygon(List<LatLng> latLngList) {
        clearAll();
        if (aMap == null) {
            return false;
        }
        PolygonOptions polygonOptions = new PolygonOptions();
        // The outline stroke is transparent, and the visible edge is the polyline through the same
        // vertices in order, which joins the last vertex to the first only if the list repeats the
        // first point.
        polygonOptions.strokeWidth(5)
                .strokeColor(Color.TRANSPARENT)//边的颜色
                .fillColor(Color.parseColor("#801eaaf1"));
        for (LatLng ll : latLngList) {
            polygonOptions.add(ll);
        }
        polyline = aMap.addPolyline((new PolylineOptions())
                .addAll(latLngList)
                .width(2)
                .color(Color.argb(255, 1, 1, 1)));
        // Storing the polygon lets clearAll remove it; the result depends only on the polyline.
        polygon = aMap.addPolygon(polygonOptions);

        if (polyline != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the live list, so changes through it alter what drag handling and redraws use,
     * without touching the map.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public void setLastUavLatLng(LatLng lastLatLng) {
        // A coordinate that is exactly 0 rejects the value, and a null argument throws
        // NullPointerException. Unlike setUavLatLng, this setter takes no lock.
        if (lastLatLng.longitude == 0 || lastLatLng.latitude == 0) {
            Logger.d("SydMarkerManager", "setUavLatLng() uavLatLng is empty");
            return;
        }
        this.lastUavLatLng = lastLatLng;
    }

    public void moveCameraToCenter(List<LatLng> latLngList) {
        if (aMap == null || latLngList == null) {
            return;
        }
        // LatLngUtils.centerOf gives the target. The camera is centred first and then zoomed to
        // level 16 in a second move.
        LatLng center = LatLngUtils.centerOf(latLngList);
        if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }
    }
    public LatLng getUavLatLng() {
        return uavLatLng;
    }

    /**
     * Zero coordinates are ignored. As in setPersonLatLng, the new position is stored, then drawn.
     */
    public void setUavLatLng(LatLng latLng) {
        // A null argument throws NullPointerException here, before the lock is taken.
        if (latLng.longitude == 0 || latLng.latitude == 0) {
            Logger.d("SydMarkerManager", "setUavLatLng() uavLatLng is empty");
            return;
        }
        synchronized (uavLock) {
            Logger.d("SydMarkerManager", "setUavLatLng() uavLatLng:", latLng.toString());
            uavLatLng = latLng;
            drawUavMarker();// 动态显示无人机
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean addLastUavMarker() {
        synchronized (uavLock) {
            // Needs setEnabled(true) and a last position with neither coordinate 0.
            if (lastUavLatLng == null || lastUavLatLng.latitude == 0.0 || lastUavLatLng.longitude == 0.0 || !enabled) {
                return false;
            }
            // Converted before addMarkerPoint, so the 0.5 m check and the new marker use the
            // converted position, as drawUavMarker does.
            return addMarkerPoint(CoordinateConverter.toGcj02(lastUavLatLng));
        }
    }
    public boolean addUavMarker() {
        // Holding uavLock means setUavLatLng cannot replace uavLatLng between these checks and the
        // add.
        synchronized (uavLock) {
            if (uavLatLng == null || uavLatLng.latitude == 0.0 || uavLatLng.longitude == 0.0 || !enabled) {
                return false;
            }
            return addMarkerPoint(CoordinateConverter.toGcj02(uavLatLng));
        }
    }
}
