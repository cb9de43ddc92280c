/*
 * Stand-in for Google Play services maps (no map renderer here): only the members Onrange calls.
 * The map keeps its markers, the camera's zoom and its listeners; its view is a list with one row per
 * marker (pin image, title, snippet). A tap on a row is the marker's info-window click; a draggable
 * marker's row is dragged with the finger, the offset turned into degrees at the camera's zoom.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map, got from MapFragment.getMap() or SupportMapFragment.getMap(). */
public final class GoogleMap {

    /** The world is 256 pixels wide at zoom 0 and doubles at each level. */
    private static final double PIXELS_MUNDO_ZOOM_0 = 256.0;

    // Markers in the order added, each with its image (null: default pin).
    private final Map<Marker, BitmapDescriptor> marcadores = new LinkedHashMap<Marker, BitmapDescriptor>();
    private final UiSettings uiSettings = new UiSettings();
    private int proximoId;
    private float zoom = 2;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private LinearLayout linhas;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + proximoId++, options);
        marcadores.put(marker, options.getIcon());
        atualizarView();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        marcadores.clear();
        atualizarView();
    }

    public void moveCamera(CameraUpdate update) {
        zoom = update.zoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    /** Makes the map's view, a scrolling list of marker rows (done by the map fragments). */
    View criarView(Context context) {
        ScrollView rolagem = new ScrollView(context);
        linhas = new LinearLayout(context);
        linhas.setOrientation(LinearLayout.VERTICAL);
        rolagem.addView(linhas);
        atualizarView();
        return rolagem;
    }

    /** Forgets the view when the fragment's view goes. */
    void soltarView() {
        linhas = null;
    }

    private void atualizarView() {
        if (linhas == null) {
            return;
        }
        linhas.removeAllViews();
        for (Map.Entry<Marker, BitmapDescriptor> e : marcadores.entrySet()) {
            linhas.addView(criarLinha(linhas.getContext(), e.getKey(), e.getValue()));
        }
    }

    private View criarLinha(Context context, final Marker marker, BitmapDescriptor icone) {
        int dp = Math.round(context.getResources().getDisplayMetrics().density);

        LinearLayout linha = new LinearLayout(context);
        linha.setOrientation(LinearLayout.HORIZONTAL);
        linha.setGravity(Gravity.CENTER_VERTICAL);
        linha.setPadding(8 * dp, 4 * dp, 8 * dp, 4 * dp);
        linha.setTag(marker);

        ImageView pino = new ImageView(context);
        pino.setImageResource(icone != null ? icone.getResourceId()
                : android.R.drawable.ic_menu_mylocation);
        linha.addView(pino, new LinearLayout.LayoutParams(40 * dp, 40 * dp));

        LinearLayout textos = new LinearLayout(context);
        textos.setOrientation(LinearLayout.VERTICAL);
        textos.setPadding(8 * dp, 0, 0, 0);
        TextView titulo = new TextView(context);
        titulo.setText(marker.getTitle());
        titulo.setTypeface(Typeface.DEFAULT_BOLD);
        textos.addView(titulo);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            textos.addView(snippet);
        }
        linha.addView(textos);

        linha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        if (marker.isDraggable()) {
            linha.setOnTouchListener(new Arrasto(marker));
        }
        return linha;
    }

    /** Drags a marker with the finger on its row; a touch without a move is a tap. */
    private final class Arrasto implements View.OnTouchListener {

        private final Marker marker;
        private LatLng inicio;
        private float xInicial;
        private float yInicial;
        private boolean arrastando;

        Arrasto(Marker marker) {
            this.marker = marker;
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                inicio = marker.getPosition();
                xInicial = event.getX();
                yInicial = event.getY();
                arrastando = false;
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (inicio == null) {
                    return false;
                }
                if (!arrastando) {
                    arrastando = true;
                    if (onMarkerDragListener != null) {
                        onMarkerDragListener.onMarkerDragStart(marker);
                    }
                }
                mover(event);
                if (onMarkerDragListener != null) {
                    onMarkerDragListener.onMarkerDrag(marker);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (inicio == null) {
                    return false;
                }
                if (arrastando) {
                    mover(event);
                    if (onMarkerDragListener != null) {
                        onMarkerDragListener.onMarkerDragEnd(marker);
                    }
                } else {
                    v.performClick();
                }
                inicio = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (arrastando && onMarkerDragListener != null) {
                    onMarkerDragListener.onMarkerDragEnd(marker);
                }
                inicio = null;
                return true;
            default:
                return false;
            }
        }

        /** Puts the marker at its start position plus the finger's offset (down is south). */
        private void mover(MotionEvent event) {
            double grausPorPixel = 360.0 / (PIXELS_MUNDO_ZOOM_0 * Math.pow(2, zoom));
            marker.setPosition(new LatLng(
                    inicio.latitude - (event.getY() - yInicial) * grausPorPixel,
                    inicio.longitude + (event.getX() - xInicial) * grausPorPixel));
        }
    }

    /** Told when a marker's info window (here: its row) is tapped. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Told of a marker being dragged; onMarkerDragEnd gets it at its new position. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }
}
