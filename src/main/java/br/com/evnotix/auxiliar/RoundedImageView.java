/*
 * Replaces ImageView's drawing for bitmap images. The bitmap is scaled to a square as wide as the
 * view's shorter side and painted, through a shader, as a filled circle centred in the view. Other
 * drawables, or a view that has not been sized yet, fall back to the normal drawing.
 */
package br.com.evnotix.auxiliar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView que desenha a sua imagem num circulo, centrado na view.
 */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		// For example, a 200×120 view gives diametro 120. The canvas is shifted by (40, 0), so the
		// circle of radius 60 sits centred. A non-square bitmap is stretched to fill the square.
		int diametro = Math.min(getWidth(), getHeight());
		Bitmap imagem = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(),
				diametro, diametro, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(imagem, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.save();
		canvas.translate((getWidth() - diametro) / 2f, (getHeight() - diametro) / 2f);
		canvas.drawCircle(diametro / 2f, diametro / 2f, diametro / 2f, paint);
		canvas.restore();
	}
}
