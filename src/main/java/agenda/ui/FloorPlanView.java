/*
 * Draws an interactive floor plan of stands (Modulo) and extra drawing elements (ElementoDibujo)
 * on a Canvas, with pinch zoom, double-tap zoom, drag to pan and tap to select. Plan units are
 * shifted by Config.AJUSTE_PLANO_X/Y and multiplied by scaleFactor, then onDraw applies zoom
 * around (focusX, focusY) and the pan offset. The gesture listeners never hit-test themselves: a
 * single tap is only stored, and the next onDraw maps it back through toPlanX/toPlanY, tests each
 * stand's bounds and reports the hit to the OnStandSelectedListener. The name lists decide the
 * colours, outlines and icons of each stand.
 */
package agenda.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.ElementoDibujo;
import es.rentador.congresoaecc.model.Modulo;

import java.util.ArrayList;
import java.util.List;

public class FloorPlanView extends View {

    //Variables
    float tapX = -1,tapY=-1;
    /**
     * Pivot of the zoom in screen pixels, moved by pinch and double tap.
     */
    float focusX=0,focusY=0;
    private int scaleFactor = Config.FACTOR_ESCALA_PLANO;
    private int fontFactor = Config.FACTOR_FUENTE_PLANO;
    List<Modulo> modules = new ArrayList<Modulo>();
    List<ElementoDibujo> drawElements = new ArrayList<ElementoDibujo>();
    /**
     * Stand to emphasise; names are compared only on the part before the first "-".
     */
    String selectedName ="";
    /**
     * Pan offset applied after scaling, so it is in unzoomed canvas units; onScroll divides finger
     * motion by zoom to obtain it.
     */
    private float panX = 0;
    private float panY = 0;
    private double selectedX =0;
    private double selectedY =0;
    /**
     * Last position of the tracked pointer, the origin of the next drag delta.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    private float zoom = 1f;
    private float maxZoom = 8.0f;
    private float minZoom = 0.2f;
    /**
     * highlightedNames and outlinedNames are matched against upper-cased stand names, while
     * favoriteNames and checkedNames are matched against names as stored.
     */
    List<String> highlightedNames;
    List<String> outlinedNames;
    List<String> favoriteNames;
    List<String> checkedNames;
    int selectedModuleColor = Color.BLUE;
    int accentColor = Color.RED;
    int highlightColor = Color.GREEN;
    /**
     * Set by a single tap and consumed by the next onDraw, which clears it whether or not a stand
     * was hit.
     */
    private boolean tapPending = false;
    /**
     * Id of the stand chosen by the last tap; 0 means no selection.
     */
    private int selectedId = 0;
    private boolean interactive = true;

    private Context context;
    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    private FloorPlanView.OnStandSelectedListener standListener;
    Bitmap favoriteIcon;
    Bitmap checkIcon;
    Bitmap backgroundImage;


    /**
     * Sets up the pinch detector; the list-based constructor below chains here and adds the data,
     * bitmaps and gesture detector.
     */
    public FloorPlanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

    }

    public FloorPlanView(Context context, List<Modulo> modules, List<ElementoDibujo> drawElements, String selectedName) {
        this(context,null,0);
        this.context = context;
        this.modules = modules;
        this.selectedName = selectedName;
        this.drawElements = drawElements;

        // The starting zoom fits a plan designed for a 1280-pixel width to the screen, e.g. a
        // 720-pixel-wide screen gives 720 / 1280 = 0.5625.
        this.zoom = (float)NetworkUtils.getScreenWidth(context) / 1280;

        //Get bitmaps
        Resources res = this.getResources();
        this.favoriteIcon = BitmapFactory.decodeResource(res, R.drawable.favorito_plano);
        this.checkIcon = BitmapFactory.decodeResource(res, R.drawable.check_plano);
        this.backgroundImage = BitmapFactory.decodeResource(res, R.drawable.plano_custom);
        // Rescales the background so its width equals Config.ANCHO_IMAGEN_PLANO_DESARROLLO with
        // the aspect ratio kept; e.g. a 2000x1000 bitmap and a target of 1000 give factor 0.5 and
        // a 1000x500 result.
        if (this.backgroundImage.getWidth() != Config.ANCHO_IMAGEN_PLANO_DESARROLLO)
        {
            float factor = (float)Config.ANCHO_IMAGEN_PLANO_DESARROLLO/ this.backgroundImage.getWidth();
            this.backgroundImage = Bitmap.createScaledBitmap(this.backgroundImage, (int)(this.backgroundImage.getWidth() * factor), (int)(this.backgroundImage.getHeight() * factor), true);
        }



        gestureDetector = new GestureDetectorCompat(context, new TouchGestureListener());
        //Guardar la posicion del stand indicado
        for (Modulo m : modules)
        {
            // Every stand whose name prefix matches selectedName's prefix overwrites
            // selectedX/selectedY, so the last match in the list wins; "A-1" and "A-2" both match
            // "A".
            if(m.Nombre.split("-")[0].equals(selectedName.split("-")[0]))
            {
                selectedX = m.posx;
                selectedY = m.posy;
            }
        }


    }

    //region Protected methods
    //Transformar coordenada de pantalla a coordenada de mapa
    float toPlanX( float screenX){
        // Undoes canvas.scale around the focus and then the pan: with zoom 2, focusX 100 and
        // screenX 300, dX is 200 and the result is 300 - 200 * 0.5 = 200 before the pan is removed
        // and the value is divided by scaleFactor.
        float dX = screenX - this.focusX;
        float screenXTransformed = screenX - dX * (this.zoom - 1)/this.zoom ;
        float toPlanX = (screenXTransformed - panX);

        return toPlanX/scaleFactor;
    }

    //Transformar coordenada de pantalla a coordenada de mapa
    float toPlanY( float screenY){
        // Same inverse as toPlanX, using focusY and panY.
        float dY = screenY - this.focusY;
        float screenYTransformed = screenY - dY * (this.zoom - 1)/this.zoom;
        float toPlanY = (screenYTransformed - panY);

        return toPlanY/scaleFactor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The save/restore pair keeps the zoom and pan from accumulating on the canvas across
        // frames.
        canvas.save();
        //Zoom
        canvas.scale(zoom, zoom, focusX, focusY);

        //Pan
        canvas.translate(panX , panY);

        //Pen
        Paint pen = new Paint();
        pen.setColor(Color.GRAY);
        pen.setStrokeWidth(2);
        pen.setStyle(Paint.Style.FILL);

        //Textpen
        Paint textPen = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Text size 5 is in canvas units, so labels grow and shrink with the zoom.
        textPen.setTextSize(5);
        textPen.setColor(Color.WHITE);
        textPen.setShadowLayer(0,0,0,Color.DKGRAY);

        //Dibujar imagen de fondo
        if (Config.TIENE_IMAGEN_FONDO_PLANO)
        {
            // The background is drawn at the canvas origin under the same zoom and pan, and stands
            // are shifted by AJUSTE_PLANO to line up with it.
            canvas.drawBitmap(backgroundImage, 0, 0, textPen);
        }

        //Dibujar stands
        for(Modulo m : modules){
            // Stand bounds in canvas units; e.g. posx 10, width x 4, adjustment 0 and scaleFactor
            // 5 span 50 to 70.
            float leftX = (float)this.scaleFactor * (float)(m.posx + Config.AJUSTE_PLANO_X);
            float topY = (float)this.scaleFactor * (float)(m.posy + Config.AJUSTE_PLANO_Y);
            float righX = (float)((m.posx + Config.AJUSTE_PLANO_X + m.x) * this.scaleFactor);
            float bottomY = (float)((m.posy + Config.AJUSTE_PLANO_Y + m.y) * this.scaleFactor);
            //Comprobar si se ha pulsado encima de un rectangulo
            float toScreenX = toPlanX(tapX) * this.scaleFactor;
            float toScreenY = toPlanY(tapY) * this.scaleFactor;

            // After the first stand in list order that contains the tap, selectedId is non-zero
            // and tapPending is false, so no later stand is tested. The listener is called from
            // within drawing.
            if (tapPending && selectedId == 0) { //Si se ha pulsado y no hay stand seleccionado, comprobar
                if (toScreenX > leftX && toScreenX < righX && toScreenY > topY && toScreenY < bottomY) {
                    selectedId = m._id;
                    standListener.onStandSelected(m);
                    //Se anula el tap anterior
                    tapPending = false;
                }
            }

            //Dibujar contorno
            if (this.outlinedNames != null) {
                // The outline is an oval 5 units outside the stand bounds, drawn before the fill.
                if (this.outlinedNames.contains(m.Nombre.toUpperCase()))
                {
                    pen.setColor(this.accentColor);
                    pen.setStyle(Paint.Style.STROKE);
                    RectF oval = new RectF(leftX-5, topY-5, righX+5, bottomY+5 ); // set bounds
                    canvas.drawOval(oval, pen);
                }
            }


            //Dibujar rectangulos
            pen.setStyle(Paint.Style.FILL);
            // The pen is shared across stands, so fill and grey are reset for each one before its
            // own colour rules run.
            pen.setColor(Color.GRAY);


            // Colour priority: the stand passed in by name beats the highlight list, and the
            // tapped stand is applied last, so it overrides both.
            if (!selectedName.equals("") && m.Nombre.split("-")[0].equals(selectedName.split("-")[0])) { //Destacar el stand si se ha pasado por parametro
                pen.setColor(this.accentColor);
                pen.setStyle(Paint.Style.FILL);
            }
            else if (this.highlightedNames != null){ //Si el stand esta en la lista, pintar de otro color
                if (this.highlightedNames.contains(m.Nombre.toUpperCase()))
                {
                    pen.setColor(this.highlightColor);
                    pen.setStyle(Paint.Style.FILL);
                }
            }

            if (this.selectedId != 0) { //Si es el stand seleccionado
                if (m._id == this.selectedId)  {
                    pen.setColor(this.selectedModuleColor);
                    pen.setStyle(Paint.Style.FILL);

                }
            }

            // Switches the view to a software layer so the drop shadow set on the pen is drawn
            // under the shape.
            pen.setShadowLayer(8,5,5,Color.DKGRAY);
            setLayerType(LAYER_TYPE_SOFTWARE,pen);

            //Rotar
            if (m.angulo != 0) {
                // Rotation is in degrees around the stand's top-left corner; the matching restore
                // comes after the name text, so the label turns with the stand.
                canvas.save();
                canvas.rotate((float)m.angulo, leftX, topY); //Rotar el canvas, viene en grados
            }


            // lp 0 draws the plain rectangle; other values are traced as a polygon from
            // buildShapePoints, whose plan-unit points are multiplied by scaleFactor here.
            if(m.lp == 0) { //Normal
                canvas.drawRect(leftX, topY, righX, bottomY, pen);
            }
            else{
                //Especial
                List<android.graphics.PointF> points = this.buildShapePoints(m.lp, ((float)m.posx + Config.AJUSTE_PLANO_X), ((float)m.posy  + Config.AJUSTE_PLANO_Y),(float) m.x, (float) m.y, (float)m.lx, (float)m.ly);
                Path polyB = new Path();
                polyB.moveTo(points.get(0).x*this.scaleFactor, points.get(0).y*this.scaleFactor);
                for(int i = 1; i < points.size(); i++) {
                    polyB.lineTo(points.get(i).x*this.scaleFactor, points.get(i).y*this.scaleFactor);
                }
                polyB.close();

                canvas.drawPath(polyB, pen);
            }

            //Dibujar texto
            canvas.drawText(m.Nombre, leftX + 1 , topY + 6 ,textPen);

            //Hay que des-rotar
            if (m.angulo != 0) {
                // Closes the save opened for rotation, so the icons below are drawn unrotated.
                canvas.restore();
            }

            //Dibujar icono favorito
            if (this.favoriteNames != null) {
                // Icons sit at the stand's top-left corner; when a stand is both a favourite and
                // checked, the check icon is drawn over the favourite.
                if (this.favoriteNames.contains(m.Nombre))
                {
                    canvas.drawBitmap(this.favoriteIcon, leftX, topY, textPen);
                }
            }

            //Dibujar icono check
            if (this.checkedNames != null) {
                if (this.checkedNames.contains(m.Nombre))
                {
                    canvas.drawBitmap(this.checkIcon, leftX, topY, textPen);
                }
            }

        }
        // Clears a tap that hit no stand, so later redraws do not test it again.
        this.tapPending = false;

        //Dibujar elementos
        pen.setColor(Color.BLUE);
        pen.setStyle(Paint.Style.STROKE);
        textPen.setColor(Color.MAGENTA);
        textPen.setTypeface(Typeface.DEFAULT_BOLD);
        pen.setShadowLayer(8,1,1,Color.DKGRAY);

        for(ElementoDibujo e : this.drawElements){
            // For types 1 and 3, (x2, y2) is a second point shifted like (x1, y1); for types 2 and
            // 4 it is used as width and height, without the adjustment.
            float leftX = (float)((e.x1 + Config.AJUSTE_PLANO_X) * this.scaleFactor);
            float topY = (float)((e.y1 + Config.AJUSTE_PLANO_Y) * this.scaleFactor);
            float righX = (float)((e.x2 + Config.AJUSTE_PLANO_X) * this.scaleFactor);
            float bottomY = (float)((e.y2 + Config.AJUSTE_PLANO_Y) * this.scaleFactor);
            float widthf = (float)(e.x2 * this.scaleFactor);
            float heightf = (float)(e.y2 * this.scaleFactor);

            //Trazo normal
            if(e.Tipo == 1){
                canvas.drawLine(leftX,topY, righX, bottomY, pen);
            }

            //Texto
            if (e.Tipo == 3) {
                textPen.setShadowLayer(0, 0, 0, Color.DKGRAY);
                // Font size is TamanyoFuente times fontFactor, and the baseline sits 7 units below
                // the element's top.
                textPen.setTextSize((float)(e.TamanyoFuente * this.fontFactor));
                canvas.drawText(e.Texto, leftX, 7 + topY, textPen);
            }

            //Rectangulo sin relleno
            if (e.Tipo == 2) {
                canvas.drawRect(leftX, topY, leftX + widthf, topY + heightf, pen);
            }

            //Elipse sin relleno
            if (e.Tipo == 4) {
                RectF oval = new RectF(leftX,topY,leftX + widthf,topY + heightf);
                canvas.drawOval(oval, pen);
            }
        }

        // Restores the state saved before zoom and pan.
        canvas.restore();
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both detectors see every event; this method itself only tracks which pointer onScroll
        // follows.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;

            // Pointer (fingers) up
            case MotionEvent.ACTION_POINTER_UP: {
                // When the lifted finger is the tracked one, tracking moves to the other of the
                // first two pointers and the drag origin resets, so the plan does not jump.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    touchDownX = ev.getX(newPointerIndex);
                    touchDownY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // The event is always consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    //endregion

    //region Helper methods
    //Devuelven una lista de puntos a partir de los parametros especificos del stand
    List<android.graphics.PointF> buildShapePoints(int lp, float x, float y, float w, float h, float lx, float ly){
        // Builds the outline from the plan rectangle (x, y, w, h) with a cut of size lx by ly;
        // codes 1-4 remove a rectangular notch from a corner (6 points), codes 11-14 cut the
        // corner diagonally (5 points). E.g. lp 12 with x 0, y 0, w 10, h 6, lx 2, ly 3 gives
        // (0,0), (8,0), (10,3), (10,6), (0,6).
        List<android.graphics.PointF> points = new ArrayList<>();

        switch(lp){
            //Rectangulo
            case 0 -> {
                points.add(new android.graphics.PointF(x,y));
                points.add(new android.graphics.PointF(x + w,y));
                points.add(new android.graphics.PointF(x + w,y + h));
                points.add(new android.graphics.PointF(x,y + h));
            }
            //Recorte en la esquina superior izquierda
            case 1 ->{
                points.add(new android.graphics.PointF(x,y + ly));
                points.add(new android.graphics.PointF(x + lx,y + ly));
                points.add(new android.graphics.PointF(x + lx,y));
                points.add(new android.graphics.PointF(x + w,y));
                points.add(new android.graphics.PointF(x + w,y  + h));
                points.add(new android.graphics.PointF(x,y + h));
            }
            //Recorte en la esquina superior derecha
            case 2 ->{
                points.add(new android.graphics.PointF(x,y));
                points.add(new android.graphics.PointF(x + w - lx,y));
                points.add(new android.graphics.PointF(x + w - lx,y + ly));
                points.add(new android.graphics.PointF(x + w,y + ly));
                points.add(new android.graphics.PointF(x + w,y + h));
                points.add(new android.graphics.PointF(x,y + h));
            }
            //Recorte en la esquina inferior derecha
            case 3 ->{
                points.add(new android.graphics.PointF(x,y));
                points.add(new android.graphics.PointF(x + w,y));
                points.add(new android.graphics.PointF(x + w,y + h - ly));
                points.add(new android.graphics.PointF(x + w - lx,y + h - ly));
                points.add(new android.graphics.PointF(x + w - lx,y + h));
                points.add(new android.graphics.PointF(x,y + h));

            }
            //Recorte en la esquina inferior izquierda
            case 4 ->{
                points.add(new android.graphics.PointF(x,y));
                points.add(new android.graphics.PointF(x + w,y));
                points.add(new android.graphics.PointF(x + w,y + h));
                points.add(new android.graphics.PointF(x + lx,y + h));
                points.add(new android.graphics.PointF(x + lx,y + h - ly));
                points.add(new android.graphics.PointF(x,y + h - ly));
            }

            //Chaflan en la esquina superior derecha
            case 12 ->{
                points.add(new android.graphics.PointF(x,y));
                points.add(new android.graphics.PointF(x + w - lx,y));
                points.add(new android.graphics.PointF(x + w,y + ly));
                points.add(new android.graphics.PointF(x + w,y + h));
                points.add(new android.graphics.PointF(x,y + h));
            }
            //Chaflan en la esquina inferior derecha
            case 13 ->{
                points.add(new android.graphics.PointF(x,y));
                points.add(new android.graphics.PointF(x + w,y));
                points.add(new android.graphics.PointF(x + w,y + h - ly));
                points.add(new android.graphics.PointF(x + w - lx,y + h));
                points.add(new android.graphics.PointF(x,y + h));
            }
            //Chaflan en la esquina inferior izquierda
            case 14 ->{
                points.add(new android.graphics.PointF(x,y));
                points.add(new android.graphics.PointF(x + w,y));
                points.add(new android.graphics.PointF(x + w,y + h));
                points.add(new android.graphics.PointF(x + lx,y + h));
                points.add(new android.graphics.PointF(x,y + h - ly));
            }
            //Chaflan en la esquina superior izquierda
            case 11 ->{
                points.add(new android.graphics.PointF(x,y + ly));
                points.add(new android.graphics.PointF(x + lx,y));
                points.add(new android.graphics.PointF(x + w,y));
                points.add(new android.graphics.PointF(x + w,y + h));
                points.add(new android.graphics.PointF(x,y + h));
            }
        }

        return points;
    }

    //endregion

    //region Setters

    public void setOnStandSeleccionadoListener(FloorPlanView.OnStandSelectedListener listener) {
        // onDraw calls this listener directly when a tap hits a stand, so it must be set before
        // taps can select.
        standListener = listener;
    }


    //endregion

    //region Gesture listeners
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The pinch factor multiplies the zoom, which is then clamped to [0.2, 8]; the pivot
            // follows the pinch centre.
            zoom *= detector.getScaleFactor();
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            zoom = Math.max(minZoom, Math.min(zoom, maxZoom));
            invalidate();
            return true;
        }
    }

    //endregion

    class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Moves the pivot toward the tap: focus = tap + (focus - tap) * (zoom - 1) / zoom, so
            // at zoom 1 the pivot becomes the tap itself; the zoom then doubles up to maxZoom.
            focusX = e.getX() + (focusX - e.getX()) * (zoom - 1)/zoom;
            focusY = e.getY() + (focusY - e.getY()) * (zoom - 1)/zoom;

            zoom = Math.max(0.1f, Math.min(zoom*2, maxZoom));
            invalidate();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            final float x = e.getX();
            final float y = e.getY();

            // Records where a drag starts and which pointer to follow.
            touchDownX = x;
            touchDownY = y;
            activePointerId = e.getPointerId(0);

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The delta is divided by zoom because the pan translate is applied inside the scale:
            // 40 screen pixels at zoom 2 move the pan by 20.
            final int pointerIndex = e2.findPointerIndex(activePointerId);
            final float x = e2.getX(pointerIndex);
            final float y = e2.getY(pointerIndex);

            // Only move if the scaleGestureDetector isn't processing a gesture.
            if (!scaleDetector.isInProgress()) {
                final float dx = x - touchDownX;
                final float dy = y - touchDownY;
                panX += dx/zoom;
                panY += dy/zoom;
                invalidate();
            }

            // The origin is updated even during a pinch, so panning resumes from the current
            // finger position without a jump.
            touchDownX = x;
            touchDownY = y;

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            float x = e.getX();
            float y = e.getY();

            // Only stores the tap; onDraw resolves it. Resetting selectedId lets the tap choose
            // again, and a tap on empty space leaves no selection.
            tapX = x;
            tapY = y;
            tapPending = true;
            selectedId = 0;
            invalidate();

            return true;
        }

    }


    //region aux class definitions
    public interface OnStandSelectedListener {
        /**
         * Called from onDraw with the first stand whose bounds contain the tap.
         */
        void onStandSelected(Modulo module);
    }
    //endregion
}
