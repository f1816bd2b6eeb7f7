/*
 * Shows an EXIF-rotated image on a SurfaceView, lets the user pan and pinch-zoom it under a fixed
 * centered circle, and renders the circle's contents as a round bitmap. Gesture callbacks on the
 * UI thread change offsetX, offsetY and scale, while a DrawThread started in surfaceCreated keeps
 * reading them in drawFrame until running goes false. surfaceChanged supplies the surface size
 * that both drawing and clamping depend on. getProfilePicture repeats drawFrame's mapping
 * off-screen, crops and masks the circle, and stops the draw loop.
 */
package za.co.elrora.profileutils.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

import za.co.elrora.androidutils.DimensionUtils;

public class ImageEditView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Replaced in surfaceCreated whenever the previous thread has already been started.
     */
    private DrawThread drawThread;
    private SurfaceHolder holder;
    /**
     * Null until setImagePath succeeds; gestures and drawing do nothing while it is null.
     */
    private Bitmap sourceBitmap;

    /**
     * Scratch buffer of side 2 * radius, overwritten on each getProfilePicture call.
     */
    private Bitmap cropBitmap;

    /**
     * Volatile because the UI thread writes it and DrawThread polls it.
     */
    private volatile boolean running = true;

    /**
     * Bitmap-pixel shift of the point shown at the surface center, relative to bitmap point
     * (surfaceWidth / 2, surfaceHeight / 2).
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Bitmap pixels per surface pixel: 1 shows the image 1:1, larger values show more of it
     * (zoomed out).
     */
    private float scale = 1;

    /**
     * Zero until surfaceChanged runs.
     */
    private int surfaceWidth, surfaceHeight;

    /**
     * True between onScaleBegin and onScaleEnd.
     */
    private boolean scaling = false;

    /**
     * Circle radius in surface pixels; it also sizes cropBitmap (2 * radius) and the output of
     * getProfilePicture (radius).
     */
    private int radius = DimensionUtils.dpToPx(100);

    public ImageEditView(Context context) {
        super(context);
        initialize();
    }

    public ImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ImageEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Shared by every constructor: creates the first draw thread and the crop buffer, registers
     * for surface callbacks and wires touch input to the two detectors.
     */
    private void initialize() {
        drawThread = new DrawThread();
        cropBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.RGB_565);
        holder = getHolder();
        holder.addCallback(this);

        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is ignored while a pinch is in progress, so two-finger gestures do not
                // also drag the image, and without an image, as drawFrame is.
                if (!scaling && sourceBitmap != null) {
                    // distanceX is the last finger move in surface pixels (old minus new
                    // position), converted to bitmap pixels by scale. Dragging right gives a
                    // negative value, so the image follows the finger. The compound assignment
                    // truncates to int, dropping sub-pixel moves.
                    offsetX += (scale * distanceX);
                    // Keeps the circle inside the image: the center's bitmap x must stay between
                    // radius * scale and width - radius * scale. Example: surfaceWidth 1080,
                    // radius 300, scale 1 gives a lower bound of -540 + 300 = -240 for offsetX.
                    if (offsetX < (surfaceWidth / 2) * -1 + radius * scale) {
                        offsetX = (int) ((surfaceWidth / 2) * -1 + radius * scale);
                    } else if (offsetX > sourceBitmap.getWidth() - (surfaceWidth / 2) - radius * scale) {
                        offsetX = (int) (sourceBitmap.getWidth() - (surfaceWidth / 2) - radius * scale);
                    }
                    offsetY += (scale * distanceY);
                    if (offsetY < (surfaceHeight / 2) * -1 + radius * scale) {
                        offsetY = (int) ((surfaceHeight / 2) * -1 + radius * scale);
                    } else if (offsetY > sourceBitmap.getHeight() - (surfaceHeight / 2) - radius * scale) {
                        offsetY = (int) (sourceBitmap.getHeight() - (surfaceHeight / 2) - radius * scale);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (sourceBitmap == null) {
                    return true;
                }
                // Equivalent to scale *= 2 - factor. Spreading the fingers gives a factor above 1,
                // which lowers scale and zooms in; for example, factor 1.1 at scale 2 gives 1.8.
                scale += (1 - detector.getScaleFactor()) * scale;

                // Caps scale so the circle's diameter in bitmap pixels (2 * radius * scale) never
                // exceeds the shorter side. Example: shorter side 1200 and radius 300 give a
                // maximum scale of 2. This cap also keeps the clamp ranges below non-empty.
                int size = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                if (((float) size) / scale < radius * 2) {
                    scale = ((float) size) / (radius * 2);
                }
                // The allowed offset range depends on scale, so the offsets are clamped again
                // after every scale change.
                if (offsetX < (surfaceWidth / 2) * -1 + radius * scale) {
                    offsetX = (int) ((surfaceWidth / 2) * -1 + radius * scale);
                } else if (offsetX > sourceBitmap.getWidth() - (surfaceWidth / 2) - radius * scale) {
                    offsetX = (int) (sourceBitmap.getWidth() - (surfaceWidth / 2) - radius * scale);
                }
                if (offsetY < (surfaceHeight / 2) * -1 + radius * scale) {
                    offsetY = (int) ((surfaceHeight / 2) * -1 + radius * scale);
                } else if (offsetY > sourceBitmap.getHeight() - (surfaceHeight / 2) - radius * scale) {
                    offsetY = (int) (sourceBitmap.getHeight() - (surfaceHeight / 2) - radius * scale);
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to both detectors; returning true consumes it, so the view
                // keeps receiving the rest of the gesture.
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reset because surfaceDestroyed or getProfilePicture may have cleared it.
        running = true;
        // A thread can only be started once; a recreated surface needs a fresh one
        if (drawThread.getState() != Thread.State.NEW) {
            drawThread = new DrawThread();
        }
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocks the UI thread until the loop sees running false and ends, so it is not drawing
        // once the surface goes away. Interrupts are retried, so this returns only after the
        // thread has finished.
        boolean retry = true;
        running = false;
        while (retry) {
            try {
                drawThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
    }

    /**
     * On IOException the trace is printed and sourceBitmap is left as it was, so a failed first
     * load leaves the view blank.
     */
    public void setImagePath(String imagePath) {
        try {
            sourceBitmap = loadBitmap(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orientation defaults to 1 when the tag is absent. Only the three plain rotations are
     * applied; every other value, including the mirrored ones, is decoded unchanged.
     */
    public Bitmap loadBitmap(String imagePath) throws IOException {
        Bitmap bitmap;
        ExifInterface exif = new ExifInterface(imagePath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(BitmapFactory.decodeFile(imagePath), 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(BitmapFactory.decodeFile(imagePath), 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(BitmapFactory.decodeFile(imagePath), 270);
                break;
            default:
                bitmap = BitmapFactory.decodeFile(imagePath);
        }
        return bitmap;
    }

    /**
     * Returns a new bitmap whose dimensions follow the rotation (for example, 4000x3000 rotated by
     * 90 becomes 3000x4000); passing true filters while resampling.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float rotateDegrees) {
        Matrix recyclerViewBackMatrix = new Matrix();
        recyclerViewBackMatrix.postRotate(rotateDegrees);
        Bitmap recyclerViewBackBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), recyclerViewBackMatrix, true);
        return recyclerViewBackBitmap;
    }

    /**
     * Maps a source window of surfaceWidth * scale by surfaceHeight * scale, centered at the
     * offset point, onto the whole surface. Example: a 1080x1920 surface at scale 2 with zero
     * offsets reads source rect (-540, -960, 1620, 2880).
     */
    private void drawFrame(Canvas canvas) {
        if (sourceBitmap != null && canvas != null) {
            // Translucent black ring, 10 px wide, marking the crop area.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setAlpha(100);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);

            int centerX = surfaceWidth / 2;
            int centerY = surfaceHeight / 2;
            int scaledWidth = (int) (surfaceWidth * scale) / 2;
            int scaledHeight = (int) (surfaceHeight * scale) / 2;

            int x1 = centerX - scaledWidth + offsetX;
            int y1 = centerY - scaledHeight + offsetY;
            int x2 = centerX + scaledWidth + offsetX;
            int y2 = centerY + scaledHeight + offsetY;

            // Filled first because a locked canvas does not keep the previous frame's pixels, and
            // the bitmap may not cover the whole surface.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(sourceBitmap, new Rect(x1, y1, x2, y2), new RectF(0, 0, surfaceWidth, surfaceHeight), null);
            // The circle stays fixed at the surface center while the offsets move the image
            // beneath it.
            canvas.drawCircle(surfaceWidth / 2, surfaceHeight / 2, radius, paint);
        }
    }

    /**
     * Needs surfaceChanged to have run, since a zero-sized createBitmap throws, and needs
     * sourceBitmap to be set. The frame is drawn exactly as on screen but without the ring.
     */
    public Bitmap getProfilePicture() {
        Bitmap bitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        int centerX = surfaceWidth / 2;
        int centerY = surfaceHeight / 2;
        int scaledWidth = (int) (surfaceWidth * scale) / 2;
        int scaledHeight = (int) (surfaceHeight * scale) / 2;

        int x1 = centerX - scaledWidth + offsetX;
        int y1 = centerY - scaledHeight + offsetY;
        int x2 = centerX + scaledWidth + offsetX;
        int y2 = centerY + scaledHeight + offsetY;

        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(sourceBitmap, new Rect(x1, y1, x2, y2), new RectF(0, 0, surfaceWidth, surfaceHeight), null);
        // Copies the 2r-by-2r square under the circle into cropBitmap at 1:1.
        new Canvas(cropBitmap).drawBitmap(
                bitmap,
                new Rect(surfaceWidth / 2 - radius, surfaceHeight / 2 - radius, surfaceWidth / 2 + radius, surfaceHeight / 2 + radius),
                new RectF(0, 0, radius * 2, radius * 2),
                null
        );

        Bitmap bmp = cropBitmap;
        // The output side is radius, half the crop, so the rescale always runs; for example, a
        // 600-pixel crop at radius 300 becomes 300x300, with unfiltered sampling.
        int dimension = radius;
        int width = dimension;
        int height = dimension;

        if (bmp.getWidth() != width || bmp.getHeight() != height) {
            bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
        }
        // ARGB_8888 because the round mask needs an alpha channel, which RGB_565 lacks.
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas1 = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Starts fully transparent so the pixels outside the circle stay clear.
        canvas1.drawARGB(0, 0, 0, 0);


        // With SRC_IN only this paint's alpha survives, so its hue never reaches the output.
        paint.setColor(Color.parseColor("#BAB399"));
        // Draw the circular mask
        canvas1.drawCircle(bmp.getWidth() / 2 + 0.7f, bmp.getHeight() / 2 + 0.7f, bmp.getWidth() / 2 + 0.1f, paint);

        // Keep only the source pixels that fall inside the circle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas1.drawBitmap(bmp, rect, rect, paint);
        // Ends the draw loop at its next check of running; surfaceCreated restarts it on a new
        // surface.
        running = false;
        drawThread.interrupt();

        return output;
    }

    /**
     * Redraws the whole surface in a loop with no frame pacing. lockCanvas returns null while the
     * surface is unavailable, which drawFrame ignores.
     */
    private class DrawThread extends Thread {

        public void run() {
            Canvas canvas;
            while (running) {
                canvas = null;
                try {
                    canvas = holder.lockCanvas(null);
                    synchronized (holder) {
                        drawFrame(canvas);
                    }
                } finally {
                    // Posting in finally releases the canvas even when drawFrame throws.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }
}
