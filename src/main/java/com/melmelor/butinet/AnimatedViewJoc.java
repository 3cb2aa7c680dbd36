/*
 * Draws a four-player card table on a green canvas and turns touches into game actions, reading
 * and changing the state held in main.partida. onDraw sizes cards and icons from the canvas height
 * and, when vertical is 1, rotates the canvas 90 degrees. It then calls Dibuixar_Tapet, which
 * paints the trick, names, trump and contro markers, score, chat icon, status, the player's hand
 * and any open dialog, in that order. onTouchEvent rebuilds the same hand layout through
 * Calcular_Coordenades to hit-test, drag and play cards, answer the trump or contro dialogs, and
 * send READY. Images come from loadBitmap, which decodes them downsampled and, from API 12, keeps
 * them in an LruCache stored on main and created by the constructor.
 */
package com.melmelor.butinet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Layout values computed while drawing (card sizes, header height, the table rectangle, the chat
 * icon bounds, the open dialogs) are kept in fields so the touch handler can hit-test against what
 * was last drawn.
 */
public class AnimatedViewJoc extends AppCompatImageView
{
    /**
     * Hosting activity, cast from the constructor's context. It owns the game state (partida), the
     * bitmap cache and its size, and the methods that send commands.
     */
    Main main;

    private Paint paint;

    /**
     * Pixel margins shared by Calcular_Coordenades, Coordenades_Basa and the name placement. The
     * gap between hand cards, the space under the hand and the left and right table margins must
     * match in both the draw and the touch paths.
     */
    private static final int MARGE_CARTES = 4;
    private static final int MARGE_SOTA = 5;
    private static final int MARGE_ESQUERRA = 5;
    private static final int MARGE_DRET = 5;
    private static final int MARGE_TEXT_H = 2;
    private static final int ESPAI_CARTES_H = 10;
    /**
     * Suit codes as stored in the pal fields of cards and of the game. Get_Resource_Pal and
     * Get_Resource_Carta switch on these exact values.
     */
    private static final int ID_BASTOS = 0;
    private static final int ID_ESPASES = 1;
    private static final int ID_COPES = 2;
    private static final int ID_OROS = 3;

    /**
     * Full-size pixel widths of one card image and one suit icon. Icons are scaled by the same
     * ratio as cards: icon width = original icon width × current card width / original card width.
     */
    int CARTA_W_original;
    int ICONA_PAL_W_original;

    /**
     * Recomputed in onDraw from the table height while ini is 0. Every drawing and hit-testing
     * method relies on them.
     */
    int mida_carta_w;
    int mida_carta_h;
    /**
     * Set as a side effect of Alsada_To_Carta and added to every y returned by Coordenades_Basa,
     * so trick cards sit below the status header.
     */
    int alsada_capcelera;
    int mida_icona_pal_h;
    int mida_icona_pal_w;
    /**
     * carta_sel_x/carta_sel_y are the top-left corner of the card being dragged.
     * carta_sel_X/carta_sel_Y are the last touch point; each move shifts the card by the
     * difference between the new and last touch.
     */
    int carta_sel_x;
    int carta_sel_y;
    int carta_sel_X;
    int carta_sel_Y;
    int test;
    /**
     * Built lazily the first time the matching dialog is drawn. They are set back to null after an
     * option is chosen, so the next dialog is built again with the current layout.
     */
    DialegTriomf dialeg_t = null;
    DialegContro dialeg_c = null;
    /**
     * Bounds of the chat icon from the last draw, in drawing coordinates. While it is null, no
     * touch is treated as a chat tap.
     */
    Rect rect_xat = null;
    /**
     * Sample factor of the most recent decode. It is overwritten on every decode, so it only
     * describes the last image loaded.
     */
    int inSampleSize = 0;

    /**
     * Index into the hand of the card pressed or being dragged. -1 means none; Dibuixar_Joc_Cartes
     * skips this index in the row and draws it last at the drag position.
     */
    int carta_sel = -1;
    int vertical = 0; // 1 -> vertical, 0 -> horitzontal
    int ini = 0;
    /**
     * Table rectangle in drawing coordinates. It is filled by onDraw and also read by onTouchEvent
     * to lay out the hand for hit-testing.
     */
    Rect requadre = new Rect();

    /**
     * The cast to Main makes this view usable only inside that activity; any other context throws
     * ClassCastException. It decodes two images at full size only to record their widths. On API
     * 12 and later it replaces main's cache with a new LruCache holding at most
     * main.mMemoryCache_size entries. sizeOf is not overridden, so the limit counts bitmaps, not
     * bytes.
     */
    @TargetApi(12)
    public AnimatedViewJoc(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        main = (Main)context;

        // Amaguem el teclat
        main.hideSoftKeyboard();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        dialeg_t = null;
        dialeg_c = null;

        // Calculem alguns valors de mida original que ens seran utils
        Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.co04);
        // co04's width becomes the reference card width used to scale the suit icons.
        CARTA_W_original = temp.getWidth();

        temp = BitmapFactory.decodeResource(getResources(), R.drawable.ico_ba);
        ICONA_PAL_W_original = temp.getWidth();

        // android.util.LruCache needs API 12. Below that no cache is created, and loadBitmap takes
        // its uncached branch every time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

            int maxMemory = (int) Runtime.getRuntime().maxMemory();
            int free = (int) Runtime.getRuntime().freeMemory();
            Log.e("AnimatedView","Cache " + maxMemory + " " + temp.getByteCount() +  " " + (maxMemory / temp.getByteCount()) + " total: " + free);

            main.mMemoryCache = new LruCache<String, Bitmap>(main.mMemoryCache_size);
            Log.e("AnimatedView","Cache activat");
        }
        else Log.e("AnimatedView","Cache NO activat");
        // Reset so no sample factor is reported before the first decode.
        inSampleSize = 0;
    }

    /**
     * The first bitmap stored under a key is kept; a later bitmap for the same key is discarded.
     * Because keys are resource ids only, a cached image keeps the size it was first decoded at,
     * and drawBitmap rescales it into the destination rectangle.
     */
    @TargetApi(12)
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            main.mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Drops every cached bitmap. Later loads decode again from resources.
     */
    @TargetApi(12)
    public void clearMemoryCache() {
        main.mMemoryCache.evictAll();
    }

    /**
     * Returns null on a miss. Callers use that to decide whether to decode.
     */
    @TargetApi(12)
    public Bitmap getBitmapFromMemCache(String key) {
        return main.mMemoryCache.get(key);
    }

    /**
     * Finds the largest power-of-two divisor that still leaves both halved dimensions above the
     * request. Example: a 660×990 image for a 220×330 request gives halves of 330 and 495. The
     * loop passes at 1 (495>330 and 330>220), so the factor becomes 2. It stops at 2 (247 is not
     * above 330) and returns 2, decoding at 330×495. An image already within the request keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        int altura = options.outHeight;
        int ample  = options.outWidth;
        int inSampleSize = 1;

        // Either dimension above its request is enough to try downsampling. The loop itself needs
        // both halves above the request to keep doubling.
        if (altura > reqHeight || ample > reqWidth) {

            final int meitat_altura = altura / 2;
            final int meitat_ample  = ample / 2;

            // calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((meitat_altura / inSampleSize) > reqHeight
                    && (meitat_ample / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        Log.e("Animated","in sample " + inSampleSize + " "+ altura + " " + reqHeight + " | " + ample + " " + reqWidth);
        return inSampleSize;
    }

    // Decodifica el recurs reduint-lo segons la mida demanada
    @TargetApi(12)
    public Bitmap decodeSampledBitmapFromResource(int res, int reqWidth, int reqHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Two-pass decode. The first pass only reads outWidth/outHeight into options; the second
        // decodes at the computed sample size in ARGB_8888. If memory runs out, the cache limit
        // becomes the current entry count minus 5 (at least 1), the cache is emptied, and the
        // decode is retried in RGB_565 at 2 bytes per pixel. A second OutOfMemoryError in that
        // retry is not caught.
        Bitmap temp;
        try
        {
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds true, decodeResource allocates no pixels; only the bounds
            // fields of options are filled.
            temp = BitmapFactory.decodeResource(this.getResources(), res, options);

            // Calculate inSampleSize
            inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inSampleSize = inSampleSize;
            options.inDither = false;                   //Disable Dithering mode
            // Must be cleared before the real decode, or the second call would again return only
            // bounds.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            temp = BitmapFactory.decodeResource(this.getResources(), res, options);
        }
        catch (OutOfMemoryError e)
        {
            // Reduim la mida de la cache
            main.mMemoryCache_size = Math.max(1, main.mMemoryCache.size() - 5);

            // LruCache.resize exists only from API 21. Older versions get a new cache object at
            // the reduced size instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                main.mMemoryCache.evictAll();// Netejar cache
                main.mMemoryCache.resize(main.mMemoryCache_size); //Canviem el tamany
                System.gc();
                Log.e("ERROR","21 !!!!!!!!!!!");
            }
            else
            {
                main.mMemoryCache.evictAll(); // Netejar cache
                main.mMemoryCache = null;
                main.mMemoryCache = new LruCache<>(main.mMemoryCache_size); //Cache LRU amb la nova mida
                Log.e("ERROR","no 21 !!!!!!!!!!!");
            }

            Log.e("AnimatedView","Canvio mida cache: " + main.mMemoryCache_size);

            // Tornem a provar amb 2 bytes per pixel
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            temp = BitmapFactory.decodeResource(this.getResources(), res, options);
        }

        return temp;

    }
    /**
     * Below API 12 every call decodes afresh in RGB_565 with no caching. Otherwise the resource
     * id, as a string, is the cache key: a hit returns at once, and a miss decodes through
     * decodeSampledBitmapFromResource and stores the result. The requested size is not part of the
     * key.
     */
    @TargetApi(12)
    public Bitmap loadBitmap(int res, int reqWidth, int reqHeight)
    {
        Bitmap temp;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            // Bounds-only pass that fills options.outWidth and outHeight for
            // calculateInSampleSize.
            temp = BitmapFactory.decodeResource(this.getResources(), res, options);

            // Calculate inSampleSize
            inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inSampleSize = inSampleSize;
            options.inDither = false;                   //Disable Dithering mode
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            temp = BitmapFactory.decodeResource(this.getResources(), res, options);
        }
        else{

            final String imageKey = String.valueOf(res);

            temp = getBitmapFromMemCache(imageKey);
            if (temp != null) return temp;

            temp = decodeSampledBitmapFromResource(res, reqWidth, reqHeight);
            addBitmapToMemoryCache(imageKey, temp);
            Log.e("AnimatedView","Imatge NO en cache");
        }
        return temp;
    }

    /**
     * While ini is 0, card height comes from the table height (Alsada_To_Carta) and card width
     * keeps a 220:330 ratio. Example: a 720 px table with a 30 px name font gives a header of 39
     * and a height of (720-122)/3 = 199. The width is then 199×220/330 = 132, and a 60 px icon
     * with a 220 px reference card becomes 36 px.
     */
    @Override
    @SuppressLint("DefaultLocale")
    protected void onDraw(Canvas canvas)
    {
        if(ini == 0){

            // In vertical mode the drawing is rotated, so the table's height is the canvas width
            // and the two axes swap.
            if(vertical == 1){

                requadre.top = 0;
                requadre.left = 0;
                requadre.bottom = canvas.getWidth();
                requadre.right = canvas.getHeight();

            }else{
                requadre.top = 0;
                requadre.left = 0;
                requadre.bottom = canvas.getHeight();
                requadre.right = canvas.getWidth();
            }

            mida_carta_h = Alsada_To_Carta(requadre.bottom);
            mida_carta_w = mida_carta_h * 220/330;

            mida_icona_pal_w = (ICONA_PAL_W_original * mida_carta_w)/CARTA_W_original;
            // Height uses the width formula on purpose, so suit icons are drawn square.
            mida_icona_pal_h = (ICONA_PAL_W_original * mida_carta_w)/CARTA_W_original;
        }
        requadre.bottom = canvas.getHeight();
        requadre.right = canvas.getWidth();

        // Painted before the rotation so the green covers the whole canvas whatever the
        // orientation.
        canvas.drawColor(Color.rgb(0, 128, 0));

        // En vertical girem el canvas
        if(vertical == 1){
            // save must pair with the restore at the end; otherwise the rotation would remain on
            // the canvas for later drawing.
            canvas.save();
            canvas.rotate(90F, 0F, 0F);
            // After rotate(90) a drawing point (x, y) would map to (-y, x). Translating by -width
            // first maps it to (width-y, x), which brings the rotated table back onto the visible
            // canvas.
            canvas.translate(0, -canvas.getWidth());
        }

        // Set again after rotating so Dibuixar_Tapet works in the rotated coordinate system, where
        // the table is canvas-width tall.
        if(vertical == 1){
            requadre.bottom = canvas.getWidth();
            requadre.right  = canvas.getHeight();

        }else{
            requadre.bottom = canvas.getHeight();
            requadre.right = canvas.getWidth();
        }

        Dibuixar_Tapet(canvas, requadre);

        // Restaurem el canvas girat
        if(vertical == 1){

            canvas.restore();
        }
    }

    /**
     * Checks run in a fixed order: the top-left corner tap, no game, the chat icon, an open trump
     * dialog, an open contro dialog, and finally the hand. Each earlier case returns before the
     * hand logic runs. While a dialog flag is 1, every touch is consumed, and an UP outside the
     * dialog's options vibrates for 100 ms.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        int x = (int)event.getX();
        int y = (int)event.getY();
        int num_cartes;
        int[] coordenades_cartes;

        int ComX = 0;

        // Ignorem els tocs a la cantonada superior esquerra
        if (x < 80 && y < 80 && action == MotionEvent.ACTION_UP) {
            return true;
        }

        // Si no hi ha partida no fem res
        if (main.partida == null) return false;

        // Mirem si s'ha clicat al xat de la partida (el mirem primer sempre)
        if (rect_xat != null && rect_xat.contains(x,y))
        {
            // Mostrem el xat de la partida actual, un cop per toc
            if (action == MotionEvent.ACTION_UP) main.Mostrat_Xat_Partida();
            // Every action on the icon is consumed, but the chat opens only on UP, so one tap
            // opens it once.
            return true;
        }

        // Mirem si hi ha un dialeg de triomf obert
        if (main.partida.dialog_triomf == 1)
        {
            if (action == MotionEvent.ACTION_UP) {
                int opcio;

                if (dialeg_t != null && dialeg_t.contains(x,y)) {

                    opcio = dialeg_t.opcio_contains(x,y);
                    // A negative result is treated as a touch inside the dialog that hit no
                    // option.
                    if (opcio >= 0) {

                        // Escollit un pal, el comuniquem
                        main.Enviar_Pal(opcio);
                        // Clearing the flag and nulling dialeg_t closes the dialog. Any later
                        // trump dialog is rebuilt from scratch by Dibuixar_Dialeg_Triomf.
                        main.partida.dialog_triomf = 0;

                        dialeg_t = null;
                        invalidate();

                        return true;
                    }
                }

                // El click no correspon a cap opcio del dialeg
                Vibrator v = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(100);
            }
            return true;
        }

        // Mirem si hi ha un dialeg de contros obert
        if (main.partida.dialog_contrar == 1)
        {
            if (action == MotionEvent.ACTION_UP) {

                if (dialeg_c != null && dialeg_c.contains(x,y)) {

                    int opcio = dialeg_c.opcio_contains(x,y);
                    if (opcio >= 0) {

                        // Escollida una opcio, la comuniquem
                        if (opcio == 0) opcio = 1;
                        else opcio = 0;
                        main.Fer_Contro(opcio);
                        main.partida.dialog_contrar = 0;

                        dialeg_c = null;
                        invalidate();

                        return true;
                    }
                }

                Vibrator v = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(100);
            }

            return true;
        }

        // The hand layout is recomputed from the current card sizes and requadre, so hit-testing
        // matches what Dibuixar_Joc_Cartes drew. From here on x, y and ComX are the hand's origin
        // and stride, and the touch is re-read as X, Y.
        num_cartes = main.partida.ma.Num_Cartes();

        // Calculem les coordenades de les cartes
        if(num_cartes > 0) {

            coordenades_cartes = Calcular_Coordenades(num_cartes, mida_carta_h, mida_carta_w, requadre);
            y = coordenades_cartes[0];               //Coordenada y de les cartes
            x = coordenades_cartes[1];               //Coordenada x de la primera carta
            ComX = coordenades_cartes[2];            //Separacio horitzontal entre cartes
        }else{
            x = 0;
            y = 0;
            ComX = 0;
        }

        // Every touch that reaches the hand logic requests a redraw, even when nothing changes.
        invalidate();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN :
            {
                // Cards can be picked only on the player's own turn, which is when estat_partida
                // equals pos_jugador.
                if (main.partida.estat_partida == main.partida.pos_jugador && num_cartes > 0) {

                    // Mirem si ha seleccionat una carta
                    int X = (int)event.getX();
                    int Y = (int)event.getY();

                    // Accepted when the touch is below the top of the hand row and right of the
                    // first card's left edge.
                    if (Y > y && X > x) {

                        // Example: first card at x=100, stride 137, touch at X=400 gives
                        // (400-100)/137 = 2, the third card. Touches past the last slot are
                        // clamped to the last card, which is drawn at full width.
                        carta_sel = (X - x) / ComX;
                        if (carta_sel >= num_cartes) carta_sel = num_cartes - 1;

                        // Volem nomes començar a moure una carta si es una carta
                        // possible
                        if (main.partida.ma.get(carta_sel).posible == 1) {

                            carta_sel_x = x + (ComX * carta_sel);
                            // The card is lifted ESPAI_CARTES_H pixels above the row as soon as it
                            // is pressed.
                            carta_sel_y = y - ESPAI_CARTES_H;
                            carta_sel_X = X;
                            carta_sel_Y = Y;
                        } else {

                            // Aquesta carta no es possible no la podem tirar
                            carta_sel = -1;
                            // Cards whose posible field is not 1 are refused with a toast and a
                            // 100 ms vibration, and the selection is cleared.
                            Toast.makeText(main.getApplicationContext(), "No pots tirar aquesta carta!", Toast.LENGTH_SHORT).show();
                            Vibrator v = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
                            if (v != null) {
                                v.vibrate(100);
                            }
                        }
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP :
            {
                if (main.partida.estat_partida == main.partida.pos_jugador && num_cartes > 0)
                {

                    int X = (int) event.getX();
                    int Y = (int) event.getY();

                    // The index is recomputed from the release point, and the range test below
                    // takes the place of the clamp used on DOWN.
                    carta_sel = (X - x) / ComX;

                    if (Y>y && X>x && carta_sel<num_cartes && carta_sel>=0) {

                        // Nomes podem tirar una carta si es una carta
                        // possible
                        if (main.partida.ma.get(carta_sel).posible == 1) {

                            // Obtenim la carta seleccionada i la comuniquem
                            Carta carta = main.partida.ma.get(carta_sel);

                            // The card is removed from the local hand before it is sent, so the
                            // hand redraws without it at once.
                            main.partida.ma.remove(carta_sel);

                            int codi_carta = carta.carta;
                            main.Enviar_Comanda("CARTA", Integer.toString(codi_carta), "1");

                            // State 0 is shown by Dibuixar_Estat_Partida as waiting for the server
                            // to confirm the card.
                            main.partida.Estat_Partida(0);
                            invalidate();
                        }
                        else{
                            // Aquesta carta no es possible, no la podem tirar
                            carta_sel = -1;
                            Toast.makeText(main.getApplicationContext(), "No pots tirar aquesta carta!",Toast.LENGTH_SHORT).show();
                            Vibrator v = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
                            if (v != null) {
                                v.vibrate(100);
                            }
                        }
                    }
                    // Clearing the selection makes the next draw place every remaining card back
                    // in the row.
                    carta_sel = -1;
                }
                // In state 5 any release, on any turn, sends READY with the player's position,
                // empties the trick and moves to state 6.
                if (main.partida.estat_partida == 5){
                    main.Enviar_Comanda
                            ("READY", Integer.toString(main.partida.pos_jugador), null);

                    main.partida.basa.clear();
                    main.partida.Estat_Partida(6);
                }
            }break;

            case MotionEvent.ACTION_MOVE :
            {
                if (main.partida.estat_partida == main.partida.pos_jugador && carta_sel >= 0) {
                    // Actualitza la carta al lloc que toquem
                    int X = (int) event.getX();
                    int Y = (int) event.getY();

                    // Moves the card by the finger's displacement since the last event. Example:
                    // card at 300 with the last touch at 350 and a new touch at 370 moves the card
                    // to 320.
                    carta_sel_x = carta_sel_x - carta_sel_X + X;
                    carta_sel_y = carta_sel_y - carta_sel_Y + Y;

                    carta_sel_X = X;
                    carta_sel_Y = Y;

                    invalidate();
                }
            }break;
            default:
            {

            }break;
        }

        return true;
    }

    /**
     * Linear search returning the first participant with tipus above 0 at that position, or null.
     * Callers must handle null.
     */
    public Participant Buscar_Participant_Per_Posicio(int pos)
    {
        for (Participant p : main.partida.participants) {

            if (p.tipus > 0 && p.pos == pos) {

                return p;
            }
        }
        return null;
    }

    /**
     * The chat icon sits at the table's left edge, ending 4 px above the vertical middle. Example:
     * a 0–720 table with a 36 px icon gives a frame top of 360-40 = 320, and the icon is drawn
     * from 322 to 358. It uses the new-message image while xat_nou is above 0.
     */
    public void Dibuixar_Xat_Partida(Canvas canvas, Rect quadre)
    {
        Rect rect_text = new Rect();
        int x, y;
        Bitmap imatge;

        // Mirarem si hi ha un missatge de xat nou
        if(main.partida.xat_nou>0){

            imatge = loadBitmap(R.drawable.chat_icon_nou,mida_icona_pal_w, mida_icona_pal_h);
        }else{

            imatge = loadBitmap(R.drawable.chat_icon, mida_icona_pal_w, mida_icona_pal_h);
        }

        // Situa el xat
        rect_text.top = quadre.top + ((quadre.bottom - quadre.top)/2) - (mida_icona_pal_h + 4);
        rect_text.bottom = rect_text.top + mida_icona_pal_h + 4;
        rect_text.left = quadre.left;
        rect_text.right = rect_text.left + mida_icona_pal_w + 4;

        y = rect_text.top + 2;

        x = rect_text.left + 2;
        Paint p = new Paint();
        Rect dst = new Rect();

        dst.top = y;
        dst.bottom = dst.top + mida_icona_pal_h;
        dst.left = x;
        dst.right = dst.left + mida_icona_pal_w;

        canvas.drawBitmap(imatge, null, dst, p);

        // Updated rectangle for handling the touch event
        rect_xat = new Rect(dst);
    }

    /**
     * Draws the two team totals in a framed box under the status header. "Nos" is the local team:
     * when El_Meu_Equip() returns 1 it uses index 0, otherwise index 1. While resultat_dat_milis
     * is in the future, the last increment is shown in parentheses.
     */
    public void Dibuixar_Puntuacio_Partida(Canvas canvas, Rect quadre)
    {
        Rect rect_text = new Rect();
        Rect rect_text_ells = new Rect();
        Rect rect_punts = new Rect();
        int punts_nos, punts_ells, punts_inc_nos, punts_inc_ells;

        if(main.partida.El_Meu_Equip() == 1){

            punts_nos = main.partida.resultat[0];
            punts_ells = main.partida.resultat[1];
            punts_inc_nos = main.partida.resultat_inc[0];
            punts_inc_ells = main.partida.resultat_inc[1];
        }
        else{

            punts_nos = main.partida.resultat[1];
            punts_ells = main.partida.resultat[0];
            punts_inc_nos = main.partida.resultat_inc[1];
            punts_inc_ells = main.partida.resultat_inc[0];
        }

        String Nos = "Nos: " + punts_nos;
        String Ells = "Ells: " + punts_ells;

        // Only one side shows its increment: ours if positive, otherwise theirs if positive,
        // otherwise "(0)" on both. Once the time has passed, the timestamp is reset to 0 so this
        // check is skipped from then on.
        if(main.partida.resultat_dat_milis > 0){

            Calendar now = Calendar.getInstance();
            if(main.partida.resultat_dat_milis > now.getTimeInMillis()){

                if(punts_inc_nos > 0){

                    Nos += " (" + punts_inc_nos + ")";
                }
                else if(punts_inc_ells > 0){

                    Ells += " (" + punts_inc_ells + ")";
                }
                else{

                    Nos += " (0)";
                    Ells += " (0)";
                }
            }
            else{

                main.partida.resultat_dat_milis = 0;
            }
        }

        Paint paint = new Paint();
        int L = getResources().getDimensionPixelSize(R.dimen.FontSizeNoms);
        paint.setTextSize(L);
        paint.setTextAlign(Paint.Align.LEFT);

        paint.getTextBounds(Nos, 0, Nos.length(), rect_text);
        paint.getTextBounds(Ells, 0, Ells.length(), rect_text_ells);

        // The box width follows the wider of the two strings.
        if(rect_text.right < rect_text_ells.right){

            rect_text.right = rect_text_ells.right;
        }

        // Situa el rectangle
        rect_punts.top = Alsada_Capcelera(L) + 1;
        rect_punts.left = quadre.left + 2;
        rect_punts.right = rect_punts.left + rect_text.right + 15;
        rect_punts.bottom = rect_punts.top + (L + 9) * 2;

        // Dibuixar_Marc_3D shrinks rect_punts by the 2 px border on every side. So the second
        // line's baseline is the inner bottom minus 6 (110 in the example), not 112.
        Dibuixar_Marc_3D(canvas, rect_punts, Color.rgb(0, 150, 0), Color.rgb(0, 100, 0), Color.rgb(180, 240, 180), 2);
        paint.setColor(Color.BLACK);
        canvas.drawText(Nos, rect_punts.left + 3, rect_punts.top + L, paint);
        canvas.drawText(Ells, rect_punts.left + 3, rect_punts.bottom - 6, paint);
    }

    /**
     * Picks the status text from estat_partida. Later checks override earlier ones: the turn or
     * waiting text when it equals num_jugador, -1 for starting, 0 for sending a card, and codes 5
     * to 11 and 20 to 22 for the other phases. Returns 1 when a box was drawn, and 0 when no case
     * matched and the text stayed empty.
     */
    @TargetApi(12)
    public int Dibuixar_Estat_Partida(Canvas canvas, Rect quadre)
    {
        Rect rect_text = new Rect();
        Rect rect_text_panic = new Rect();
        String estat = new String();

        // Escrivim l'estat de la partida
        if (main.partida.estat_partida == main.partida.num_jugador)
        {
            if (main.partida.estat_partida == main.partida.pos_jugador &&
                    main.partida.observador == 0)
            {
                // El torn es meu
                estat = getResources().getString(R.string.IDS_EST_TORN);
            }
            else
            {
                // Esperant que un altre jugador tiri la carta
                estat = getResources().getString(R.string.IDS_EST_ESPERANT_CARTA);
                // While waiting for another player, that player's nick is appended when
                // Buscar_Participant_Per_Posicio finds one.
                Participant p = Buscar_Participant_Per_Posicio(main.partida.num_jugador);
                if (p != null)
                {
                    estat += " " + p.nick;
                }
            }
        }
        if (main.partida.estat_partida == -1)
        {
            // Començant partida
            estat = getResources().getString(R.string.IDS_EST_INICIAL);
        }
        if (main.partida.estat_partida == 0)
        {
            // Esperant que el server retorni si es correcte el que hem tirat
            estat = getResources().getString(R.string.IDS_EST_ENVIANT_CARTA);
        }

        // Posem l'estat depenent del torn de la partida
        if (main.partida.estat_partida >= 5){

            switch (main.partida.estat_partida) {

                case 5:
                    estat = getResources().getString(R.string.IDS_EST_READY);
                    break;

                case 6:
                    estat = getResources().getString(R.string.IDS_EST_ESPERANT);
                    break;

                case 7:
                    estat = getResources().getString(R.string.IDS_EST_ESP_PAL);
                    break;

                case 8:
                    estat = getResources().getString(R.string.IDS_EST_ESP_PAL_PASAT);
                    break;

                case 9:
                    estat = getResources().getString(R.string.IDS_EST_ESP_CONTRO);
                    break;

                case 10:
                    estat = getResources().getString(R.string.IDS_EST_ESP_RECONTRO);
                    break;

                case 11:
                    estat = getResources().getString(R.string.IDS_EST_ESP_SANT);
                    break;
                case 20:
                    estat = getResources().getString(R.string.IDS_EST_FINAL_PARTIDA);
                    break;

                case 21:
                    estat = getResources().getString(R.string.IDS_EST_USER_EXIT);
                    break;
                case 22:
                    estat = getResources().getString(R.string.IDS_EST_SERVER_EXIT);
                    break;
            }

            // Si estem observant, nomes esperem
            if (main.partida.estat_partida == 5 &&
                    main.partida.observador == 1)
            {
                estat = getResources().getString(R.string.IDS_EST_ESPERANT);
            }
            // State 20 chooses between an unfinished end and a finished game, and a finished game
            // between the won and lost texts.
            if(main.partida.estat_partida == 20)
            {
                // Hi han 2 possibilitats, que sigui completa o no
                if (main.partida.partida_acabada == 0)
                {
                    estat = getResources().getString(R.string.IDS_EST_FINAL_PARTIDA2);
                }
                else
                {
                    // Ha finalitzat i s'ha guanyat o perdut
                    if (main.partida.guanyada == 1)
                        estat = getResources().getString(R.string.IDS_EST_FINAL_PARTIDA_G);
                    else
                        estat = getResources().getString(R.string.IDS_EST_FINAL_PARTIDA_P);
                }
            }
        }

        if (estat != null && estat.length() > 0)
        {
            Paint paint = new Paint();
            int L = getResources().getDimensionPixelSize(R.dimen.FontSizeNoms);
            paint.setTextSize(L);
            paint.setTextAlign(Paint.Align.LEFT);

            rect_text.top = 0;
            rect_text.left = 0;
            paint.getTextBounds(estat, 0, estat.length(), rect_text_panic);
            // Box width is the text width plus 12 px of padding; its height is the header height,
            // Alsada_Capcelera(L).
            rect_text.right = rect_text_panic.right + 7 + 5;
            rect_text.bottom = Alsada_Capcelera(L);

            Dibuixar_Marc_3D(canvas, rect_text, Color.rgb(0, 150, 0), Color.rgb(0, 100, 0), Color.rgb(180, 240, 180), 2);
            paint.setColor(Color.BLACK);
            canvas.drawText(estat, 3, (L +  MARGE_TEXT_H), paint);

            // Adds a second, red-tinted box to the right of the first while estat_joc is 0 and the
            // game has not reached state 20.
            if(main.partida.estat_joc == 0 && main.partida.estat_partida < 20)
            {
                estat = "Un jugador ha caigut";
                paint.getTextBounds(estat, 0, estat.length(), rect_text_panic);

                // After the first frame rect_text was inset by 2, so the new left is the old right
                // minus 1. Its bottom keeps the inset value, since only top and left are reset
                // here.
                rect_text.top = 0;
                rect_text.left = rect_text.right + 1;
                rect_text.right = rect_text.left + 4 + 3 + rect_text_panic.right + 5;

                Dibuixar_Marc_3D(canvas, rect_text, Color.rgb(0, 150, 0), Color.rgb(0, 100, 0), Color.rgb(240, 180, 180), 2);
                paint.setColor(Color.BLACK);
                canvas.drawText(estat, rect_text.left + 3, (L +  MARGE_TEXT_H), paint);
            }
            return 1;
        }
        return 0;
    }

    /**
     * Draws the trump icon in a framed square at the table's top-right corner, icon size plus 4 px
     * each way, with the icon inset 2 px. A pal with no icon (Get_Resource_Pal returns 0) draws
     * nothing.
     */
    public void Dibuixar_Pal_Triomf(Canvas canvas, Rect quadre, int pal)
    {
        Rect rect_pal = new Rect();
        Bitmap imatge;
        int x, y;

        int res = Get_Resource_Pal(pal);
        if (res==0) return;

        imatge = loadBitmap(res, mida_icona_pal_w, mida_icona_pal_h);

        // Situa el triomf a la cantonada superior dreta
        rect_pal.top = quadre.top;
        rect_pal.bottom = quadre.top + mida_icona_pal_h + 4;
        rect_pal.left = quadre.right - mida_icona_pal_w - 4;
        rect_pal.right = quadre.right;
        Dibuixar_Marc_3D(canvas, rect_pal, Color.rgb(0, 150, 0), Color.rgb(0, 100, 0), Color.rgb(180, 240, 180), 2);

        Paint p = new Paint();
        y = quadre.top + 2;
        x = quadre.right - mida_icona_pal_w - 2;
        Rect dst = new Rect();
        dst.top = y;
        dst.bottom = dst.top + mida_icona_pal_h;
        dst.left = x;
        dst.right = dst.left + mida_icona_pal_w;

        canvas.drawBitmap(imatge, null, dst, p);
    }

    /**
     * Same framed square as the trump icon, placed directly below it in the same right-hand
     * column.
     */
    public void Dibuixar_Icona_Pasar(Canvas canvas, Rect quadre)
    {
        Rect rect_pal = new Rect();
        Bitmap imatge;
        int x, y;

        imatge = loadBitmap(R.drawable.ico_pa, mida_icona_pal_w, mida_icona_pal_h);

        // Situa el pal pasat sota el triomf
        rect_pal.top = quadre.top + mida_icona_pal_h + 4;
        rect_pal.bottom = rect_pal.top+ mida_icona_pal_h + 4;
        rect_pal.left = quadre.right - mida_icona_pal_w - 4;
        rect_pal.right = quadre.right;

        Dibuixar_Marc_3D(canvas, rect_pal, Color.rgb(0, 150, 0), Color.rgb(0, 100, 0), Color.rgb(180, 240, 180), 2);

        y = quadre.top + mida_icona_pal_h + 4 + 2;
        x = quadre.right - mida_icona_pal_w - 2;
        Paint p = new Paint();
        Rect dst = new Rect();

        dst.top = y;
        dst.bottom = dst.top + mida_icona_pal_h;
        dst.left = x;
        dst.right = dst.left + mida_icona_pal_w;

        canvas.drawBitmap(imatge, null, dst, p);
    }

    /**
     * Framed square of the same size just left of the trump frame, holding the contro multiplier
     * text centred horizontally. contrada values 1, 2 and 3 show x2, x4 and x8; any other value
     * draws an empty string.
     */
    public void Dibuixar_Simbol_Contro(Canvas canvas, Rect quadre)
    {
        Rect rect_dibuixar = new Rect();
        int x, y;
        String text = new String();

        // Situa el simbol del contro a l'esquerra del triomf
        rect_dibuixar.top = quadre.top;
        rect_dibuixar.bottom = quadre.top + mida_icona_pal_h + 4;
        rect_dibuixar.left = quadre.right - mida_icona_pal_w - 4 - mida_icona_pal_w - 4;
        rect_dibuixar.right = quadre.right - mida_icona_pal_w - 4;

        Dibuixar_Marc_3D(canvas, rect_dibuixar, Color.rgb(0, 150, 0), Color.rgb(0, 100, 0), Color.rgb(180, 240, 180), 2);

        x = (rect_dibuixar.left + rect_dibuixar.right) / 2;
        y = rect_dibuixar.top + mida_icona_pal_h - 2;

        // Escrivim el text en funcio del valor del contro
        switch(main.partida.contrada){

            case 1: text = "x2"; break;
            case 2: text = "x4"; break;
            case 3: text = "x8"; break;
        }

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ControFontSize));
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Returns 1 when position num holds the turn, which makes its name blue. torn_jugador values 5
     * to 8 defer to num_jugador. Values 9 to 11 become 0, which matches no position from 1 to 4,
     * so nobody is highlighted. Any other value is compared directly; for example torn_jugador 3
     * highlights position 3.
     */
    int Agafar_Estat_Jugador(int num)
    {
        int torn = 0;

        torn = main.partida.torn_jugador;

        if( main.partida.torn_jugador == 5)
            torn = main.partida.num_jugador;

        if( main.partida.torn_jugador == 6)
            torn = main.partida.num_jugador;

        if( main.partida.torn_jugador == 7)
            torn = main.partida.num_jugador;

        if( main.partida.torn_jugador == 8)
            torn = main.partida.num_jugador;

        if( main.partida.torn_jugador == 9)
            torn = 0;

        if( main.partida.torn_jugador == 10)
            torn = 0;

        if( main.partida.torn_jugador == 11)
            torn = 0;

        // Si hi ha torn, el pintem de blau
        if(num == torn) return 1;

        return 0;
    }

    /**
     * Draws every participant's name beside that player's trick slot. The name is struck through
     * when the player is absent or tipus is negative, italic when away, and blue when holding the
     * turn. Markers T/TP, C, R and S are added on the side away from the cards. Red and green dots
     * mark players not yet ready and players typing.
     */
    public void Dibuixar_Noms_Jugadors(Canvas canvas, Rect quadre, int si)
    {
        Rect rect_base = new Rect();
        int x, y;
        int px;
        Paint paint = new Paint();
        int L = getResources().getDimensionPixelSize(R.dimen.FontSizeNoms);
        paint.setTextSize(L);
        int punt_x = 0;
        int punt_y = 0;
        int punt_x_escrit = 0;
        int punt_y_escrit = 0;

        for (Participant p : main.partida.participants) {
            // Definim el jugador (la seva posicio)
            int num = p.pos;
            if (p.tipus >= 0 && p.present != 0)
            {
                // The paint is shared across the loop, so strike-through set for one participant
                // is cleared before the next.
                paint.setFlags(paint.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                if (p.away == 1)
                {
                    // Posem la lletra en Italic
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                }
                else
                {
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                }
            }
            else
            {
                // No ha entrat o ha marxat de la partida, ho pintem ratllat
                paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Converts the game position to a seat relative to the local player: 1 bottom, 2
            // right, 3 front, 4 left.
            int basa = BasaToPosicio(main.partida.pos_jugador, num);

            // Si hi ha torn, el pintem de blau
            int result = Agafar_Estat_Jugador(num);
            if (result == 1)
                paint.setColor(Color.rgb(0, 0, 200));
            else
                paint.setColor(Color.rgb(0, 40, 0));

            // Calculem segons la posicio de la basa les coordenades
            // on situar el nom del jugador
            Point punt = Coordenades_Basa(basa, quadre);
            x = punt.x;
            y = punt.y;

            // Escrivim el nom del jugador
            String nom = p.nick;

            // Simbols a mostrar al costat del nom del jugador:
            // (T) indica qui ha triat el triomf ((TP) si l'ha passat)
            // (C) indica una contrada
            // (R) indica una recontrada
            // (S) indica un sant
            if (num == main.partida.pal_qui)
            {
                String tri = "(T)";
                if(main.partida.pal_pasat == 1)
                    tri = "(TP)";
                // Seat 4 is right-aligned against the cards, so markers are prefixed there; on the
                // other seats they are appended. Either way they end up on the far side from the
                // table.
                switch (basa)
                {
                    case 1:
                    case 2:
                    case 3:
                    {
                        nom = nom.concat(" ");
                        nom = nom.concat(tri);
                        break;
                    }
                    case 4:
                    {
                        nom = tri.concat(" ".concat(nom));
                        break;
                    }
                }
            }

            if (num == main.partida.contrador[0])
            {
                // Jugador que ha contrat
                switch (basa)
                {
                    case 1:
                    case 2:
                    case 3:
                    {
                        nom = nom.concat(" ");
                        nom = nom.concat("(C)");
                        break;
                    }
                    case 4:
                    {
                        nom = "(C)".concat(" ".concat(nom));
                        break;
                    }
                }
            }

            if (num == main.partida.contrador[1])
            {
                // Jugador que ha recontrat
                switch (basa)
                {
                    case 1:
                    case 2:
                    case 3:
                    {
                        nom = nom.concat(" ");
                        nom = nom.concat("(R)");
                        break;
                    }
                    case 4:
                    {
                        nom = "(R)".concat(" ".concat(nom));
                        break;
                    }
                }
            }

            if (num == main.partida.contrador[2])
            {
                // Jugador que ha fet sant
                switch (basa)
                {
                    case 1:
                    case 2:
                    case 3:
                    {
                        nom = nom.concat(" ");
                        nom = nom.concat("(S)");
                        break;
                    }
                    case 4:
                    {
                        nom = "(S)".concat(" ".concat(nom));
                        break;
                    }
                }
            }

            paint.getTextBounds(nom, 0, nom.length(), rect_base);

            // Each seat places the text next to its trick card and computes two dot centres beside
            // it. Each dot has radius L/4 and sits L/4 from the text, and the second dot is
            // shifted one dot diameter further out. Example for seat 1 with L=32 and a 100 px name
            // centred at 640: px=582, first dot at 574, second at 558.
            switch(basa){

                case 1: x = x + (mida_carta_w / 2);
                        y = y + mida_carta_h + MARGE_TEXT_H + L;
                        paint.setTextAlign(Paint.Align.CENTER);

                        px = x - (rect_base.right/2) - (L/4);
                        punt_x = px - (L/2)/2;
                        punt_x_escrit = punt_x - (L/4) - (L/2)/2;
                        punt_y = y - (L/2);
                        punt_y_escrit = punt_y;

                        break;

                case 2: x = x + mida_carta_w + MARGE_ESQUERRA;
                        y = y + (mida_carta_h / 2);
                        paint.setTextAlign(Paint.Align.LEFT);

                        px = x + rect_base.right + (L/4);
                        punt_x = px + (L/2)/2;
                        punt_x_escrit = punt_x + (L/2)/2 + (L/4);
                        punt_y = y - (L/2);
                        punt_y_escrit = punt_y;

                        break;

                case 3: x = x + (mida_carta_w / 2);
                        y = y - MARGE_TEXT_H;
                        paint.setTextAlign(Paint.Align.CENTER);

                        px = x - (rect_base.right/2) - (L/4);
                        punt_x = px - (L/2)/2;
                        punt_x_escrit = punt_x - (L/2)/2 - (L/4);
                        punt_y = y - (L/2);
                        punt_y_escrit = punt_y;

                        break;

                case 4: x = x - MARGE_DRET;
                        y = y + (mida_carta_h / 2);
                        paint.setTextAlign(Paint.Align.RIGHT);

                        px = x - rect_base.right - (L/4);
                        punt_x = px - (L/2)/2;
                        punt_x_escrit = punt_x - (L/2)/2 - (L/4);
                        punt_y = y - (L/2);
                        punt_y_escrit = punt_y;

                        break;
            }
            canvas.drawText(nom, x, y, paint);

            // El jugador encara no esta preparat per a la seguent ma: punt vermell
            if (main.partida.ready[num-1] == 0 &&
                    (main.partida.estat_partida == 5 || main.partida.estat_partida == 6))
            {
                paint.setColor(0xffff0000);
                canvas.drawCircle(punt_x, punt_y, (L/2)/2, paint);
                punt_x = punt_x_escrit;
                punt_y = punt_y_escrit;
            }
            if (main.partida.escrivint[num - 1]>0){
                // S'esta escrivint: punt verd
                paint.setColor(0xff00ff00);
                canvas.drawCircle(punt_x, punt_y, (L/2)/2, paint);
            }
        }
    }

    /**
     * Drawing order sets overlap: trick cards first, then markers and boxes, then the hand, so a
     * dragged card lies over the trick. Dialogs come last so they cover everything. Nothing is
     * drawn without a game.
     */
    public void Dibuixar_Tapet(Canvas canvas, Rect quadre)
    {
        if (main.partida == null) return;

        // Dibuixem les cartes de la basa
        Dibuixar_Cartes_Basa(canvas, main.partida.basa, quadre, 0 , 0, 0);

        // Dibuixem els noms dels jugadors
        Dibuixar_Noms_Jugadors(canvas, quadre, 1);

        // Si el pal es diferent a -1 indiquem el triomf
        if(main.partida.pal > -1)
        {
            Dibuixar_Pal_Triomf(canvas, quadre, main.partida.pal);
        }

        // Mirem si ha triat pal pasat
        if(main.partida.pal_pasat == 1){

            Dibuixar_Icona_Pasar(canvas, quadre);
        }

        // Mirem si hi ha contrada
        if(main.partida.contrada > 0){

            Dibuixar_Simbol_Contro(canvas, quadre);
        }

        // Escrivim les puntuacions totals de la partida actual
        Dibuixar_Puntuacio_Partida(canvas, quadre);

        // Dibuixem la icona del xat, indicant si hi ha un missatge nou
        Dibuixar_Xat_Partida(canvas, quadre);
        // Escrivim l'estat de la partida
        Dibuixar_Estat_Partida(canvas, quadre);

        // el joc de les cartes
        Dibuixar_Joc_Cartes(canvas, quadre);

        // Si estem triant triomf o contrant mostrem el dialeg corresponent
        if (main.partida.estat_partida < 20)
        {
            // A dialog is drawn only before state 20, when its phase state and its flag both
            // match: states 7 or 8 for trump, and 9 to 11 for contro.
            if ((main.partida.estat_partida == 7 || main.partida.estat_partida == 8) && main.partida.dialog_triomf == 1)
            {
                Dibuixar_Dialeg_Triomf(canvas, quadre);
            }

            if ((main.partida.estat_partida == 9 || main.partida.estat_partida == 10 || main.partida.estat_partida == 11) && main.partida.dialog_contrar == 1)
            {
                Dibuixar_Dialeg_Contro(canvas, quadre);
            }
        }
    }

    /**
     * Returns the top-left of a seat's trick card. Example with a 1280-wide table, 132×199 cards,
     * L=30 and a 39 px header: seat 3 gets y=69, seat 1 y=278, and seats 2 and 4 y=174. Seats 1
     * and 3 get x=574, seat 2 x=716 and seat 4 x=432. alsada_capcelera must already be set by
     * Alsada_To_Carta.
     */
    public Point Coordenades_Basa(int basa, Rect quadre)
    {
        Point punt = new Point();

        int amplada_text = getResources().getDimensionPixelSize(R.dimen.FontSizeNoms);

        switch(basa)
        {
            case 2:
            case 4:
            {
                //Jugadors dels costats
                punt.y = (quadre.top + amplada_text + mida_carta_h + MARGE_SOTA) - (mida_carta_h / 2);

                // Calculem la posicio horitzontal del centre del tapet
                int x = ((quadre.right - quadre.left) / 2) + quadre.left;

                if (basa == 2) {
                    //Jugador de la dreta
                    punt.x = x + mida_carta_w / 2  + 10;
                } else {
                    //Jugador de l'esquerra
                    punt.x = x - mida_carta_w / 2 - 10 - mida_carta_w;
                }

                break;
            }
            default:
            {
                //Jugador de baix i jugador del davant
                punt.x = (((quadre.right - quadre.left) / 2) + quadre.left) - mida_carta_w / 2;
                if (basa == 3)
                {
                    //Jugador del davant
                    punt.y = quadre.top + amplada_text;
                }
                else
                {
                    //Jugador de baix
                    // Hem de desplaçar les cartes una certa alsada
                    punt.y = quadre.top + amplada_text + mida_carta_h + 10;
                }
            }break;
        }

        punt.y += alsada_capcelera;

        return punt;
    }

    public int Dibuixar_Cartes_Basa(Canvas canvas, Basa basa, Rect quadre, int jug, int etapa, int nen_es)
    {
        Paint paint = new Paint();
        Rect origen = new Rect();
        int x, y;

        // i runs over game positions 1 to 4, mapped to seats so the local player's card is always
        // at the bottom.
        for (int i = 0; i < 4; ++i) {

            int basa_pos = BasaToPosicio(main.partida.pos_jugador, i + 1);

            Point punt = Coordenades_Basa(basa_pos, quadre);
            // Posicio de la carta a partir del punt calculat
            x = punt.x; y = punt.y;

            // A missing card, or the combination nen_es 6 with etapa 0, leaves a lighter green
            // empty slot.
            if (basa == null || basa.cartes[i] == null || (nen_es == 6 && etapa == 0))
            {
                // Dibuixem l'espai buit de la carta
                origen.top = y;
                origen.left = x;
                origen.bottom = y + mida_carta_h;
                origen.right = x + mida_carta_w;

                paint.setColor(Color.rgb(0, 150, 0));
                canvas.drawRect(origen, paint);
            }
            else {
                // Aqui notifiquem la carta seleccionada
                if (jug == (i + 1))
                {
                    paint.setColor(Color.rgb(0, 0, 200));
                    origen.top = y - 2;
                    origen.left = x - 2;
                    origen.bottom = y + mida_carta_h + 2;
                    origen.right = x + mida_carta_w + 2;

                    canvas.drawRect(origen, paint);
                }

                // Dibuixar carta
                Dibuixar_Carta(canvas, x, y, basa.cartes[i].num, basa.cartes[i].pal, 1);
            }
        }
        return 1;
    }

    /**
     * Lays the hand out left to right with the stride from Calcular_Coordenades. Observers see
     * card backs. The selected card is skipped in the row and drawn last at its drag position so
     * it appears on top. Returns 0 for an empty hand.
     */
    public int Dibuixar_Joc_Cartes(Canvas canvas, Rect quadre)
    {
        int x, y, i, num_cartes;
        int COM_X;
        int[]coordenades_cartes;
        num_cartes = main.partida.ma.Num_Cartes();

        if(num_cartes == 0) return 0;

        //Calcula les coordenades del joc de cartes
        coordenades_cartes = Calcular_Coordenades(num_cartes, mida_carta_h, mida_carta_w, quadre);
        y = coordenades_cartes[0];               //Coordenada y de les cartes
        x = coordenades_cartes[1];               //Coordenada x de la primera carta
        COM_X   = coordenades_cartes[2];         //Separacio horitzontal entre cartes

        i = 0;
        for (Carta c : main.partida.ma.ma) {

            if(main.partida.observador > 0){

                // Si som observadors dibuixem el dors de les cartes
                Dibuixar_Carta(canvas,x,y, -1, -1, 1);
            }else{
                int num = c.num;
                int pal = c.pal;

                // La carta seleccionada es dibuixa despres, a la seva posicio
                if(i != carta_sel)
                    Dibuixar_Carta(canvas,x,y, num, pal, 1);
            }
            // Avancem la coordenada x
            x = x + COM_X;
            i = i + 1;
        }

        // Si hi ha una carta seleccionada mentres es mou aquesta la dibuixem aqui
        if (carta_sel >= 0)
        {

            // Dibuixem la carta seleccionada
            Carta c = main.partida.ma.get(carta_sel);

            int num = c.num;
            int pal = c.pal;

            Dibuixar_Carta(canvas, carta_sel_x, carta_sel_y, num, pal, 1);
        }

        return 1;
    }

    /**
     * Loads the image for a num/pal pair at the current card size and stretches it into a
     * rectangle of exactly mida_carta_w × mida_carta_h at x, y. A failed load is reported with a
     * toast.
     */
    public int Dibuixar_Carta(Canvas canvas, int x, int y, int num, int pal, int mida)
    {
        Paint paint = new Paint();

        Bitmap imatge = loadBitmap(Get_Resource_Carta(num, pal), mida_carta_w, mida_carta_h);

        if(imatge == null) {
            Toast.makeText(main, "Error al carregar la carta", Toast.LENGTH_LONG).show();
        }
        Rect dst = new Rect();
        dst.left = x;
        dst.right = x + mida_carta_w;
        dst.top = y;
        dst.bottom = y + mida_carta_h;

        canvas.drawBitmap(imatge, null, dst, paint);
        return 1;
    }

    /**
     * The dialog is built once with the current table, card size and tipus_contro, then reused on
     * every draw until onTouchEvent sets it back to null.
     */
    private void Dibuixar_Dialeg_Contro(Canvas canvas, Rect quadre)
    {
        // Creem el dialeg si no esta creat
        if (dialeg_c == null)
        {
            dialeg_c = new DialegContro(this, quadre, mida_carta_w, mida_carta_h, main.partida.tipus_contro);
        }
        // Dibuixem el dialeg
        dialeg_c.Dibuixar(canvas);
    }

    /**
     * Built once with the current table, card size and pal_pasat, and reused until an option is
     * chosen in onTouchEvent.
     */
    private void Dibuixar_Dialeg_Triomf(Canvas canvas, Rect quadre)
    {
        // Creem el dialeg si no esta creat
        if (dialeg_t == null)
        {
            dialeg_t = new DialegTriomf(this, quadre, mida_carta_w, mida_carta_h, main.partida.pal_pasat);
        }
        // Dibuixem el dialeg
        dialeg_t.Dibuixar(canvas);
    }

    /**
     * Returns {y, first x, stride, mode}, or null for zero cards, so callers check the count
     * first. Example fit: 5 cards of 132 on a 1280 table need 686 px, giving x=297 and stride 137.
     * Example overflow: 12 cards need 1638 px, so x=5 and stride (1280-10-132)/11 = 103, and the
     * last card ends at 1270, 5 px from the edge.
     */
    public int[] Calcular_Coordenades(int cartes, int mida_h, int mida_w, Rect quadre)
    {
        int[] coordenades_cartes = new int[4];
        int x, y;
        int ComX;
        int ample_cartes;
        int tipus = 1;

        if(cartes == 0) return null;

        //Calcula les coordenades del joc de cartes del jugador

        y = quadre.bottom - mida_h - MARGE_SOTA;

        // Ample total de les cartes posades una al costat de l'altra amb els marges
        ample_cartes	= (cartes * mida_w) + ((cartes - 1) * MARGE_CARTES) + MARGE_ESQUERRA + MARGE_DRET;

        if ((ample_cartes) > (quadre.right - quadre.left))
        {
            // Les cartes no hi caben: comencem des del lateral del tapet
            // i les encavalquem perque l'ultima acabi al final del tapet
            x = quadre.left + MARGE_ESQUERRA;
            ComX = ((quadre.right - quadre.left) - MARGE_ESQUERRA - MARGE_DRET - mida_w) / (cartes - 1);

            tipus = 1;

        }
        else
        {
            // Les cartes hi caben: les centrem al tapet

            x = ((quadre.right - quadre.left) - MARGE_ESQUERRA - MARGE_DRET - ample_cartes) / 2 + MARGE_ESQUERRA + quadre.left;
            // In the fitting case the stride is the total width divided by the count, so it also
            // spreads the side margins, one pixel more than card plus gap in the example.
            ComX = ample_cartes / cartes;

            tipus = 2;
        }

        coordenades_cartes[0] = y;
        coordenades_cartes[1] = x;
        coordenades_cartes[2] = ComX;
        coordenades_cartes[3] = tipus;

        return coordenades_cartes;
    }

    //rect: RECTANGLE ON S'HA DE DIBUIXAR EL MARC
    //color_exterior: COLOR DE LA LINIA EXTERIOR
    //color_interior: COLOR DE LA SOMBRA
    //color_fons: COLOR DE FONS
    //ample_vora: AMPLARIA DE LA LINIA
    public int Dibuixar_Marc_3D(Canvas canvas, Rect rect, int color_exterior, int color_interior, int color_fons, int ample_vora)
    {
        // Three stacked fills make a bevel. The outer colour shows as a top and left edge, the
        // inner colour as a bottom and right edge, each ample_vora wide, and the background fills
        // the rest. The caller's rect is changed in place and ends inset by ample_vora on every
        // side, which later positioning in the callers relies on.
        Paint paint = new Paint();

        // Dibuixem el color Exterior
        paint.setColor(color_exterior);
        canvas.drawRect(rect, paint);

        // Dibuixem el color Interior
        rect.top += ample_vora;
        rect.left += ample_vora;
        paint.setColor(color_interior);
        canvas.drawRect(rect, paint);

        // Dibuixem el color de Fons
        rect.bottom -= ample_vora;
        rect.right -= ample_vora;
        paint.setColor(color_fons);
        canvas.drawRect(rect, paint);

        return 1;
    }

    /**
     * Splits the table height into three card rows (front trick, bottom trick and hand) after
     * removing two name lines, 8 px, the bottom margin, the lift space and the header. It also
     * stores the header height in alsada_capcelera, which Coordenades_Basa needs, so it must run
     * first.
     */
    public int Alsada_To_Carta(int alsada)
    {
        int XX;
        int YY;

        // Mida de la font dels noms
        XX = getResources().getDimensionPixelSize(R.dimen.FontSizeNoms);

        // Calculem l'alsada real de cada carta
        YY = Alsada_Capcelera(XX);
        alsada_capcelera = YY;
        YY = (alsada - ((XX * 2) + 8 + MARGE_SOTA + ESPAI_CARTES_H + YY)) / 3;

        return YY;
    }

    /**
     * Codes 0 to 3 map to suit icons and 4 to a separate icon. Any other code returns 0, which
     * Dibuixar_Pal_Triomf treats as nothing to draw.
     */
    private int Get_Resource_Pal(int pal)
    {
        switch(pal){
            case ID_BASTOS: return R.drawable.ico_ba;
            case ID_ESPASES: return R.drawable.ico_es;
            case ID_COPES: return R.drawable.ico_co;
            case ID_OROS: return R.drawable.ico_or;
            case 4: return R.drawable.ico_bu;
            default: return 0;
        }
    }
    // Retorna l'alsada de la capcelera a partir de la mida de la font
    public int Alsada_Capcelera(int amplada_text)
    {
        // Header height is the font size plus 9 px; for example, a 30 px font gives 39.
        return amplada_text + 6 + 3;
    }

    // Transforma la posicio del jugador a la basa en la posicio al tapet
    // respecte al jugador local
    public int BasaToPosicio(int pos_jugador, int X)
    {
        // Computes seat = position - own position + 1, wrapped into 1 to 4 by adding 4. Example
        // with own position 3: position 3 gives 1, 4 gives 2, 1 gives -1+4 = 3, and 2 gives 0+4 =
        // 4. For positions 1 to 4 the result never exceeds 4, so no upper wrap is needed.
        int D = 0;
        int N = 0;

        D = X - pos_jugador;
        N = 1 + D; // Normalitzem el jugador

        // Posicio 1: jugador local (a baix)
        // Posicio 2: jugador de la dreta
        // Posicio 3: jugador del davant
        // Posicio 4: jugador de l'esquerra

        if(N < 1)   N += 4;
        if(N < 1)   N += 4;

        return N;
    }

    /**
     * Checks run in order: num -1 gives the card back before the suit is looked at, and pal 4 or 5
     * select their own images whatever num is. Then each suit with num 1 to 12 maps to its image.
     * Any other pair falls through to the card back.
     */
    public int Get_Resource_Carta(int num, int pal)
    {
        if(num == -1) { return R.drawable.dors;}
        if(pal == 4) return R.drawable.butifarra;
        if(pal == 5) return R.drawable.pasar;

        // Ors
        if(num == 1 && pal == ID_OROS) { return R.drawable.or01;}
        if(num == 2 && pal == ID_OROS) { return R.drawable.or02;}
        if(num == 3 && pal == ID_OROS) { return R.drawable.or03;}
        if(num == 4 && pal == ID_OROS) { return R.drawable.or04;}
        if(num == 5 && pal == ID_OROS) { return R.drawable.or05;}
        if(num == 6 && pal == ID_OROS) { return R.drawable.or06;}
        if(num == 7 && pal == ID_OROS) { return R.drawable.or07;}
        if(num == 8 && pal == ID_OROS) { return R.drawable.or08;}
        if(num == 9 && pal == ID_OROS) { return R.drawable.or09;}
        if(num == 10 && pal == ID_OROS) { return R.drawable.or10;}
        if(num == 11 && pal == ID_OROS) { return R.drawable.or11;}
        if(num == 12 && pal == ID_OROS) { return R.drawable.or12;}

        // Copes
        if(num == 1 && pal == ID_COPES) { return R.drawable.co01;}
        if(num == 2 && pal == ID_COPES) { return R.drawable.co02;}
        if(num == 3 && pal == ID_COPES) { return R.drawable.co03;}
        if(num == 4 && pal == ID_COPES) { return R.drawable.co04;}
        if(num == 5 && pal == ID_COPES) { return R.drawable.co05;}
        if(num == 6 && pal == ID_COPES) { return R.drawable.co06;}
        if(num == 7 && pal == ID_COPES) { return R.drawable.co07;}
        if(num == 8 && pal == ID_COPES) { return R.drawable.co08;}
        if(num == 9 && pal == ID_COPES) { return R.drawable.co09;}
        if(num == 10 && pal == ID_COPES) { return R.drawable.co10;}
        if(num == 11 && pal == ID_COPES) { return R.drawable.co11;}
        if(num == 12 && pal == ID_COPES) { return R.drawable.co12;}

        // Espases
        if(num == 1 && pal == ID_ESPASES) { return R.drawable.es01;}
        if(num == 2 && pal == ID_ESPASES) { return R.drawable.es02;}
        if(num == 3 && pal == ID_ESPASES) { return R.drawable.es03;}
        if(num == 4 && pal == ID_ESPASES) { return R.drawable.es04;}
        if(num == 5 && pal == ID_ESPASES) { return R.drawable.es05;}
        if(num == 6 && pal == ID_ESPASES) { return R.drawable.es06;}
        if(num == 7 && pal == ID_ESPASES) { return R.drawable.es07;}
        if(num == 8 && pal == ID_ESPASES) { return R.drawable.es08;}
        if(num == 9 && pal == ID_ESPASES) { return R.drawable.es09;}
        if(num == 10 && pal == ID_ESPASES) { return R.drawable.es10;}
        if(num == 11 && pal == ID_ESPASES) { return R.drawable.es11;}
        if(num == 12 && pal == ID_ESPASES) { return R.drawable.es12;}

        // Bastos
        if(num == 1 && pal == ID_BASTOS) { return R.drawable.ba01;}
        if(num == 2 && pal == ID_BASTOS) { return R.drawable.ba02;}
        if(num == 3 && pal == ID_BASTOS) { return R.drawable.ba03;}
        if(num == 4 && pal == ID_BASTOS) { return R.drawable.ba04;}
        if(num == 5 && pal == ID_BASTOS) { return R.drawable.ba05;}
        if(num == 6 && pal == ID_BASTOS) { return R.drawable.ba06;}
        if(num == 7 && pal == ID_BASTOS) { return R.drawable.ba07;}
        if(num == 8 && pal == ID_BASTOS) { return R.drawable.ba08;}
        if(num == 9 && pal == ID_BASTOS) { return R.drawable.ba09;}
        if(num == 10 && pal == ID_BASTOS) { return R.drawable.ba10;}
        if(num == 11 && pal == ID_BASTOS) { return R.drawable.ba11;}
        if(num == 12 && pal == ID_BASTOS) { return R.drawable.ba12;}
        return R.drawable.dors;
    }
}
