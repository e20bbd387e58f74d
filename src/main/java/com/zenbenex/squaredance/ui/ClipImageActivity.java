package com.zenbenex.squaredance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪页面：把 inputPath 的图片放在 aspectX:aspectY 的裁剪框下，可拖动和双指缩放，
 * 确定后把框内部分写成 JPEG 到 outputPath，并把裁剪参数放回结果 Intent。
 * Started through prepare()...startForResult(); the caller reads the result with
 * ClipOptions.createFromBundle(data).
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {

    private static final String KEY_ASPECT_X = "aspectX";
    private static final String KEY_ASPECT_Y = "aspectY";
    private static final String KEY_INPUT_PATH = "inputPath";
    private static final String KEY_OUTPUT_PATH = "outputPath";
    /** 解码时图片最长边的上限 */
    private static final int MAX_SIDE = 2048;

    private ClipOptions options;
    private ClipView clipView;

    public static ClipOptions prepare() {
        return new ClipOptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        options = ClipOptions.createFromBundle(getIntent());
        clipView = (ClipView) findViewById(R.id.clipview_clip_image);
        ((TextView) findViewById(R.id.tv_clip_image_cancel)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_clip_image_sure)).setOnClickListener(this);
        clipView.setAspect(options.aspectX, options.aspectY);
        Bitmap bitmap = decodeBitmap(options.inputPath);
        if (bitmap == null) {
            T.toast("图片加载失败");
            finish();
            return;
        }
        clipView.setBitmap(bitmap);
    }

    /**
     * 按 MAX_SIDE 缩小采样解码，避免大照片占满内存
     */
    private static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clip_image_cancel:
                finish();
                break;
            case R.id.tv_clip_image_sure:
                Bitmap clipped = clipView.clip();
                try {
                    FileOutputStream out = new FileOutputStream(options.outputPath);
                    clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    T.toast("图片保存失败");
                    return;
                }
                Intent data = new Intent();
                options.putInto(data);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * 裁剪参数，链式设置后 startForResult 启动裁剪页
     */
    public static class ClipOptions {
        private int aspectX = 1;
        private int aspectY = 1;
        private String inputPath;
        private String outputPath;

        public ClipOptions aspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public ClipOptions aspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        public ClipOptions inputPath(String inputPath) {
            this.inputPath = inputPath;
            return this;
        }

        public ClipOptions outputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public String getOutputPath() {
            return outputPath;
        }

        public void startForResult(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ClipImageActivity.class);
            putInto(intent);
            activity.startActivityForResult(intent, requestCode);
        }

        private void putInto(Intent intent) {
            intent.putExtra(KEY_ASPECT_X, aspectX);
            intent.putExtra(KEY_ASPECT_Y, aspectY);
            intent.putExtra(KEY_INPUT_PATH, inputPath);
            intent.putExtra(KEY_OUTPUT_PATH, outputPath);
        }

        public static ClipOptions createFromBundle(Intent intent) {
            return new ClipOptions()
                    .aspectX(intent.getIntExtra(KEY_ASPECT_X, 1))
                    .aspectY(intent.getIntExtra(KEY_ASPECT_Y, 1))
                    .inputPath(intent.getStringExtra(KEY_INPUT_PATH))
                    .outputPath(intent.getStringExtra(KEY_OUTPUT_PATH));
        }
    }

    /**
     * 裁剪视图：图片铺满居中的裁剪框，框外加半透明遮罩。The image can be dragged and pinched
     * but always covers the frame.
     */
    public static class ClipView extends View {
        private Bitmap bitmap;
        private Matrix matrix = new Matrix();
        private RectF frame = new RectF();
        private RectF imageRect = new RectF();
        private int aspectX = 1;
        private int aspectY = 1;
        private float minScale = 1;
        private float lastX;
        private float lastY;
        private Paint maskPaint = new Paint();
        private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private ScaleGestureDetector scaleDetector;

        public ClipView(Context context, AttributeSet attrs) {
            super(context, attrs);
            maskPaint.setColor(Color.parseColor("#99000000"));
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = Math.max(detector.getScaleFactor(), minScale / currentScale());
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    keepFrameCovered();
                    return true;
                }
            });
        }

        void setAspect(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (getWidth() > 0) {
                layoutImage();
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            layoutImage();
        }

        /**
         * 计算裁剪框，并让图片刚好铺满裁剪框、居中
         */
        private void layoutImage() {
            float margin = 20 * getResources().getDisplayMetrics().density;
            float frameW = getWidth() - 2 * margin;
            float frameH = frameW * aspectY / aspectX;
            if (frameH > getHeight() - 2 * margin) {
                frameH = getHeight() - 2 * margin;
                frameW = frameH * aspectX / aspectY;
            }
            float left = (getWidth() - frameW) / 2;
            float top = (getHeight() - frameH) / 2;
            frame.set(left, top, left + frameW, top + frameH);
            if (bitmap == null) {
                return;
            }
            minScale = Math.max(frameW / bitmap.getWidth(), frameH / bitmap.getHeight());
            matrix.reset();
            matrix.postScale(minScale, minScale);
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * minScale / 2,
                    frame.centerY() - bitmap.getHeight() * minScale / 2);
            invalidate();
        }

        private float currentScale() {
            float[] values = new float[9];
            matrix.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        /**
         * 移动图片，使裁剪框内不出现空白
         */
        private void keepFrameCovered() {
            imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(imageRect);
            float dx = 0;
            float dy = 0;
            if (imageRect.left > frame.left) {
                dx = frame.left - imageRect.left;
            } else if (imageRect.right < frame.right) {
                dx = frame.right - imageRect.right;
            }
            if (imageRect.top > frame.top) {
                dy = frame.top - imageRect.top;
            } else if (imageRect.bottom < frame.bottom) {
                dy = frame.bottom - imageRect.bottom;
            }
            matrix.postTranslate(dx, dy);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepFrameCovered();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
            }
            return true;
        }

        /**
         * 取出裁剪框内的图片，按原图分辨率输出
         */
        Bitmap clip() {
            float scale = currentScale();
            int outW = Math.round(frame.width() / scale);
            int outH = Math.round(frame.height() / scale);
            Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.scale(1 / scale, 1 / scale);
            canvas.translate(-frame.left, -frame.top);
            canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            }
            canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
            canvas.drawRect(frame, framePaint);
        }
    }
}
