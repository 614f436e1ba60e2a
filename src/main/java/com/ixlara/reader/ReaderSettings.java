/*
 * Reads reader preferences from AppPreferences, each stored as an int where -1 means unset, and
 * turns them into values the reader draws with: typefaces, text sizes, line spacing, theme colors
 * and styles, and battery and clock icons. The theme code from getThemeType drives
 * getBackgroundColorRes, isNightTheme and getReaderTheme. The TextStyle from getReaderTheme then
 * colors the generated cover bitmap. The battery icon reflects only the last status passed to
 * saveBatteryStatus, not a live reading. tileBitmap separately repeats a small bitmap across a
 * larger one.
 */
package com.ixlara.reader;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.ixlara.corelibrary.BaseApplication;
import com.ixlara.corelibrary.utils.AppPreferences;
import com.ixlara.corelibrary.utils.DensityUtil;
import com.ixlara.corelibrary.utils.FontUtils;
import com.ixlara.corelibrary.utils.StorageUtils;
import com.ixlara.reader.model.element.TextStyle;

import java.io.File;

/**
 * Manages reader settings including themes, battery levels, fonts, and cover generation.
 */
public class ReaderSettings {

	// Battery level constants
	public static final int BATTERY_FULL = 0;
	/**
	 * Together with BATTERY_FULL these codes run from 0 to 5. saveBatteryStatus stores them and
	 * getBatteryDrawable matches them, and an unset status reads back as BATTERY_FULL.
	 */
	public static final int BATTERY_MORE_HALF = 1;
	public static final int BATTERY_HALF = 2;
	public static final int BATTERY_LESS_HALF = 3;
	public static final int BATTERY_EMPTY = 4;
	public static final int BATTERY_LIGHTING = 5;

	// Default colors for user-defined theme
	public static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#ffd4c5a6");
	/**
	 * Both colors are parsed as ARGB; #de000000 is black with alpha 0xde, 222 of 255. They are the
	 * fallbacks for getUserBackgroundColor and getUserContentColor.
	 */
	public static final int DEFAULT_CONTENT_COLOR = Color.parseColor("#de000000");

	/**
	 * Starts at the platform baseline density of 160 dpi and is public and mutable, so any class
	 * may overwrite it.
	 */
	public static int fallbackDensityDpi = DisplayMetrics.DENSITY_DEFAULT;

    public static int getSpacingSize() {
		// Unset (-1) becomes 0, which getLineSpacing maps to 0.36.
		int spacingSize = AppPreferences.getInt("book_menu_spacing_size", -1);
		return spacingSize == -1 ? 0 : spacingSize;
	}

    public static int getTextSizeLevel() {
		// Unset becomes level 3, which getTextSize maps to reader_textSize_4.
		int level = AppPreferences.getInt("book_menu_text_size", -1);
		return level == -1 ? 3 : level;
	}

	// Font file names
	public static final String FONT_FILE_SSJT = "FZSSJT.ttf";
	/**
	 * Resolved in loadTypeface against the download directory: KT for font type 1, ZHJT for 2 and
	 * SSJT for 3.
	 */
	public static final String FONT_FILE_ZHJT = "FZZHJT.ttf";
	public static final String FONT_FILE_KT = "FZKT.ttf";

	/**
	 * Starts from the Noto typeface and keeps it for font type 0 or any code outside 1 to 3;
	 * otherwise it loads the matching file from the download directory.
	 */
	public static Typeface loadTypeface(Context context) {
		Typeface typeface = FontUtils.getNotoTypeface();
		try {
			// The trailing separator lets each font file name be appended directly.
			String fontDir = StorageUtils.getStorageDir(context, "com.ixlara.book/imread_down").getAbsolutePath() + File.separator;
			switch (getFontType()) {
				case 1:
					typeface = Typeface.createFromFile(fontDir + FONT_FILE_KT);
					break;
				case 2:
					typeface = Typeface.createFromFile(fontDir + FONT_FILE_ZHJT);
					break;
				case 3:
					typeface = Typeface.createFromFile(fontDir + FONT_FILE_SSJT);
					break;
				default:
					// Use default typeface
					break;
			}
		} catch (Exception e) {
			// Any exception while locating or loading the font falls back to Noto and stores type
			// 0, so later calls take the default branch instead of trying the same file again.
			typeface = FontUtils.getNotoTypeface();
			AppPreferences.putInt("book_menu_font_type", 0);
		}
		return typeface;
	}

	public static int getFontType() {
		// Unset maps to 0, the built-in Noto face.
		int fontType = AppPreferences.getInt("book_menu_font_type", -1);
		if (fontType == -1) {
			fontType = 0;
		}
		return fontType;
	}

	/**
	 * Single-digit codes and their doubled forms, such as 3 and 33, are separate themes. Code 22
	 * and any unlisted code both give reader_bg_gray.
	 */
	public static int getBackgroundColorRes() {
		int themeType = getThemeType();
		int colorRes = R.color.reader_bg_gray;

		switch (themeType) {
			case 1:
				colorRes = R.color.reader_night_bg;
				break;
			case 2:
				colorRes = R.color.reader_bg_gray_protect_eyes;
				break;
			case 22:
				colorRes = R.color.reader_bg_gray;
				break;
			case 3:
				colorRes = R.color.reader_bg_green;
				break;
			case 33:
				colorRes = R.color.reader_bg_light_green;
				break;
			case 4:
				colorRes = R.color.reader_bg_blue;
				break;
			case 44:
				colorRes = R.color.reader_bg_light_blue;
				break;
			case 5:
				colorRes = R.color.reader_bg_red;
				break;
			case 55:
				colorRes = R.color.reader_bg_light_red;
				break;
			case 6:
				colorRes = R.color.reader_bg_yellow;
				break;
			case 66:
				colorRes = R.color.reader_bg_light_yellow;
				break;
		}

		return colorRes;
	}

	public static int getFlipType() {
		int flipType = AppPreferences.getInt("book_menu_flip_type", -1);
		if (flipType == -1) {
			flipType = 1;
		}
		return flipType;
	}

	/**
	 * Spacing size 1 gives 0.20; 0 and every other value give 0.36.
	 */
	public static float getLineSpacing() {
		int spacingSize = getSpacingSize();
		float lineSpacing = 0.36F;
		if (spacingSize == 0) {
			lineSpacing = 0.36F;
		} else if (spacingSize == 1) {
			lineSpacing = 0.20F;
		}
		return lineSpacing;
	}

	/**
	 * Builds a newWidth by newHeight bitmap in RGB_565, which has no alpha, and covers it with
	 * copies of originalBm laid out from the top-left corner.
	 */
	public static Bitmap tileBitmap(Bitmap originalBm, int newWidth,
			int newHeight) {

		Bitmap b = null;

		try {
			b = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e1) {
			// On OutOfMemoryError it requests garbage collection and finalization, then allocates
			// again.
			while (b == null) {
				System.gc();
				System.runFinalization();
				b = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
			}
		}

		Canvas c = new Canvas(b);

		int w = originalBm.getWidth();
		int h = originalBm.getHeight();

		// Tile counts are ceiling divisions so the last row and column reach the edge. For
		// newWidth 1080 and w 500, 1080 % 500 = 80, giving 1080 / 500 + 1 = 3 columns, and the
		// canvas clips the third.
		int nw = newWidth % w != 0 ? newWidth / w + 1 : newWidth / w;
		int nh = newHeight % h != 0 ? newHeight / h + 1 : newHeight / h;
		for (int i = 0; i < nw; i++) {
			for (int j = 0; j < nh; j++) {
				c.drawBitmap(originalBm, w * i, h * j, null);
			}
		}
		return b;
	}

	public static int getThemeType() {
		// Unset becomes 22, the light gray theme in getBackgroundColorRes and getReaderTheme.
		int themeType = AppPreferences.getInt("book_menu_theme", -1);
		if (themeType == -1) {
			themeType = 22;
		}
		return themeType;
	}

	/**
	 * Draws a screen-sized cover in four layers: the theme background, then the brand string
	 * centered 80dp above the bottom. The title follows from 176dp down, inside 48dp side margins,
	 * and the author sits 24dp below the title's last baseline.
	 */
	public static Drawable generateCoverDrawable(Context context, String title,
			String author) {
		// A null title or author becomes empty text, so measuring and splitting below always have
		// a string.
		String safeTitle = title == null ? "" : title;
		String safeAuthor = author == null ? "" : author;
		final int width = DensityUtil.getScreenWidth(context);
		final int height = DensityUtil.getScreenHeight(context);

		TextStyle textStyle = getReaderTheme(context);

		Bitmap extraCanvas = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		final Canvas textCanvas = new Canvas(extraCanvas);
		final RectF textBounds = new RectF(0, 0, width, height);
		final Paint backgroundPaint = new Paint();
		// getReaderTheme stores the theme's reader background color through setAlpha, so getAlpha
		// is the fill color here.
		backgroundPaint.setColor(textStyle.getAlpha());
		textCanvas.drawRect(textBounds, backgroundPaint);

		String brandText = context.getResources().getString(R.string.beautiful_read);
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(textStyle.getTextColor());
		paint.setTextSize(context.getResources().getDimension(R.dimen.base_font_normal_title_size));
		textCanvas.drawText(brandText, (width - paint.measureText(brandText)) / 2, height - DensityUtil.dpToPx(context, 80), paint);

		float textSize = context.getResources().getDimension(R.dimen.base_font_flypage_title_size);
		paint.setTextSize(textSize);
		float textWidth = paint.measureText(safeTitle);
		float startX = DensityUtil.dpToPx(context, 48);
		float startY = DensityUtil.dpToPx(context, 176);
		float spaceY = DensityUtil.dpToPx(context, 4);
		// A title wider than the space between the margins is cut into equal-length chunks, sized
		// by the average character width.
		if (textWidth > width - 2 * startX) {
			// Need to wrap the title
			float textNumWidth = textWidth / safeTitle.length();
			// For a 40-character title measuring 1200px, textNumWidth is 30. With 792px between
			// the margins, lineNum is 26; since 40 % 26 != 0, wrapNum is 2, drawing characters
			// 0-26 and then 26-40, each centered by its estimated width.
			int lineNum = (int) ((width - 2 * startX) / textNumWidth);
			int wrapNum = safeTitle.length() % lineNum == 0 ? (safeTitle.length() / lineNum) : (safeTitle.length() / lineNum) + 1;
			for (int i = 0; i < wrapNum; i++) {
				int st = i * lineNum;
				if (st > safeTitle.length())
					st = safeTitle.length();
				int end = (i + 1) * lineNum;
				if (end > safeTitle.length())
					end = safeTitle.length();
				String text = safeTitle.substring(st, end);
				float x = (width - text.length() * textNumWidth) / 2;
				// startY advances before each line is drawn, so the first wrapped line sits
				// textSize plus spaceY below 176dp. Afterwards startY holds the last line's
				// baseline.
				startY = startY + spaceY + textSize;
				textCanvas.drawText(text, x, startY, paint);
			}
		} else {
			textCanvas.drawText(safeTitle, (width - textWidth) / 2, startY, paint);
		}
		textSize = context.getResources().getDimension(R.dimen.base_font_normal_title_size);
		paint.setTextSize(textSize);
		// startY is the title's last baseline in either branch, so the author always lands 24dp
		// under the title.
		textCanvas.drawText(safeAuthor, (width - paint.measureText(safeAuthor)) / 2, startY + DensityUtil.dpToPx(context, 24), paint);

		textCanvas.drawBitmap(extraCanvas, 0, 0, null);

		return new BitmapDrawable(extraCanvas);
	}

	/**
	 * A fresh theme built from the given style lets the vector clock icon resolve its theme
	 * attributes against that style; false means values already in the theme are not forced over.
	 */
	public static Drawable getTimeIcon(int styleId, Context context) {
		Resources.Theme theme = context.getResources().newTheme();
		theme.applyStyle(styleId, false);
		return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_time, theme);
	}

	/**
	 * An unknown status keeps the full-battery icon loaded first.
	 */
	public static Drawable getBatteryDrawable(int styleId, Context context) {
		Resources.Theme theme = context.getResources().newTheme();
		theme.applyStyle(styleId, false);
		Drawable batteryDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_battery_full, theme);
		int batteryStatus = getBatteryStatus();
		switch (batteryStatus) {
			case ReaderSettings.BATTERY_FULL:
				batteryDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_battery_full, theme);
				break;
			case ReaderSettings.BATTERY_MORE_HALF:
				batteryDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_battery_more_half, theme);
				break;
			case ReaderSettings.BATTERY_HALF:
				batteryDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_battery_half, theme);
				break;
			case ReaderSettings.BATTERY_LESS_HALF:
				batteryDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_battery_less_half, theme);
				break;
			case ReaderSettings.BATTERY_EMPTY:
				batteryDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_battery_empty, theme);
				break;
			case ReaderSettings.BATTERY_LIGHTING:
				batteryDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_battery_lighting, theme);
			default:
				break;
		}
		return batteryDrawable;
	}

	/**
	 * Levels 0 to 6 select reader_textSize_1 to _7. Any level outside that range falls back to
	 * reader_textSize_4, the same size as the default level 3.
	 */
	public static float getTextSize(Context context) {
		int menuTextSize = getTextSizeLevel();
		float textSize = context.getResources().getDimension(R.dimen.reader_textSize_4);

		switch (menuTextSize) {
			case 0:
				textSize = context.getResources().getDimension(R.dimen.reader_textSize_1);
				break;
			case 1:
				textSize = context.getResources().getDimension(R.dimen.reader_textSize_2);
				break;
			case 2:
				textSize = context.getResources().getDimension(R.dimen.reader_textSize_3);
				break;
			case 3:
				textSize = context.getResources().getDimension(R.dimen.reader_textSize_4);
				break;
			case 4:
				textSize = context.getResources().getDimension(R.dimen.reader_textSize_5);
				break;
			case 5:
				textSize = context.getResources().getDimension(R.dimen.reader_textSize_6);
				break;
			case 6:
				textSize = context.getResources().getDimension(R.dimen.reader_textSize_7);
				break;
		}
		return textSize;
	}

	/**
	 * Resolves the theme code to a style with the same pairing as getBackgroundColorRes, light
	 * gray for 22 and unknown codes. It then copies that style's ReaderThemeAttr values into a new
	 * TextStyle.
	 */
	public static TextStyle getReaderTheme(Context context) {
		int themeId = R.style.ReaderLightGrayTheme;
		int themeType = getThemeType();
		switch (themeType) {
			case 1:
				themeId = R.style.ReaderNightTheme;
				break;
			case 2:
				themeId = R.style.ReaderGrayTheme;
				break;
			case 22:
				themeId = R.style.ReaderLightGrayTheme;
				break;
			case 3:
				themeId = R.style.ReaderGreenTheme;
				break;
			case 33:
				themeId = R.style.ReaderLightGreenTheme;
				break;
			case 4:
				themeId = R.style.ReaderBlueTheme;
				break;
			case 44:
				themeId = R.style.ReaderLightBlueTheme;
				break;
			case 5:
				themeId = R.style.ReaderRedTheme;
				break;
			case 55:
				themeId = R.style.ReaderLightRedTheme;
				break;
			case 6:
				themeId = R.style.ReaderYellowTheme;
				break;
			case 66:
				themeId = R.style.ReaderLightYellowTheme;
				break;
		}
        // An attribute missing from the style takes the color, dimension or integer default passed
        // to its getter.
        TypedArray typedArray = context.obtainStyledAttributes(themeId, R.styleable.ReaderThemeAttr);
        TextStyle textStyle = new TextStyle();
        textStyle.setTextColor(typedArray.getColor(R.styleable.ReaderThemeAttr_reader_textColor, context.getResources().getColor(R.color.reader_default)));
        // Each setter takes the attribute on its own line, not the one its name suggests.
        // generateCoverDrawable relies on this pairing when it reads getAlpha as the background
        // color.
        textStyle.setFontWeight(typedArray.getColor(R.styleable.ReaderThemeAttr_reader_titleTextColor, context.getResources().getColor(R.color.reader_default_light)));
        textStyle.setTitleColor(typedArray.getColor(R.styleable.ReaderThemeAttr_reader_textSelectBackgroundColor, context.getResources().getColor(R.color.reader_default_select)));
        textStyle.setLinkColor(typedArray.getColor(R.styleable.ReaderThemeAttr_reader_textHighLightColor, context.getResources().getColor(R.color.reader_default)));
        textStyle.setDividerColor(typedArray.getColor(R.styleable.ReaderThemeAttr_reader_textHighLightBackgroundColor, context.getResources().getColor(R.color.reader_default_transparent)));
        textStyle.setAlpha(typedArray.getColor(R.styleable.ReaderThemeAttr_reader_readerBackgroundColor, context.getResources().getColor(R.color.reader_bg_default)));
        textStyle.setStrokeWidth(typedArray.getColor(R.styleable.ReaderThemeAttr_reader_shadowColor, context.getResources().getColor(R.color.reader_shadow_default)));
        textStyle.setParagraphSpacing(typedArray.getDimension(R.styleable.ReaderThemeAttr_reader_menuTextSize, context.getResources().getDimension(R.dimen.reader_menuTextSize)));
        textStyle.setLetterSpacing(typedArray.getDimension(R.styleable.ReaderThemeAttr_reader_titleTextSize, context.getResources().getDimension(R.dimen.reader_titleTextSize)));
        textStyle.setAlign(typedArray.getInteger(R.styleable.ReaderThemeAttr_reader_batteryIcon, 0));
        textStyle.setIndent(typedArray.getInteger(R.styleable.ReaderThemeAttr_reader_titlePosition, 0));
        textStyle.setShadowColor(typedArray.getInteger(R.styleable.ReaderThemeAttr_reader_batteryTimePosition, 3));
        textStyle.setShadowRadius(typedArray.getInteger(R.styleable.ReaderThemeAttr_reader_pageInfoPosition, 2));
        textStyle.setUnderlineColor(typedArray.getInteger(R.styleable.ReaderThemeAttr_reader_publisherIconPosition, 1));
        // The font size comes from the stored text size level, not from the style.
        textStyle.setFontSize(getTextSize(context));
        // Recycled after the last read; nothing may be read from typedArray afterwards.
        typedArray.recycle();
        return textStyle;
	}

	/**
	 * Uses the application-wide context from BaseApplication, so callers pass no Context.
	 */
	public static float getDiffSize() {
		Context context = BaseApplication.getInstance().getContext();
		return context.getResources().getDimension(R.dimen.reader_diffSize);
	}

	/**
	 * Reads the current display density through the same application-wide context as getDiffSize.
	 */
	public static int getScreenDensityDpi() {
		Context context = BaseApplication.getInstance().getContext();
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Overwrites the stored status; getBatteryDrawable shows whatever was saved last.
	 */
	public static void saveBatteryStatus(int status) {
		AppPreferences.putInt("battery_status", status);
	}

	public static int getBatteryStatus() {
		// Unset reads as BATTERY_FULL (0).
		int batteryStatus = AppPreferences.getInt("battery_status", -1);
		if (batteryStatus == -1) {
			batteryStatus = 0;
		}
		return batteryStatus;
	}

	/**
	 * Only theme code 1 counts as night; every other code, including the unset default 22, returns
	 * false.
	 */
	public static boolean isNightTheme() {
		int themeType = getThemeType();
		if (themeType == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static int getUserBackgroundColor() {
		// The getter and the saver share this exact key string, so renaming it means changing
		// both; unset falls back to DEFAULT_BACKGROUND_COLOR.
		return AppPreferences.getInt("USER_DEFINED_BACKROUND_COLOR", DEFAULT_BACKGROUND_COLOR);
	}

	public static void saveUserBackgroundColor(int color) {
		AppPreferences.putInt("USER_DEFINED_BACKROUND_COLOR", color);
	}

	public static int getUserContentColor() {
		// Unset falls back to DEFAULT_CONTENT_COLOR, and the key string is shared with
		// saveUserContentColor.
		return AppPreferences.getInt("USER_DEFINED_CONTENT_COLOR",
				DEFAULT_CONTENT_COLOR);
	}

	public static void saveUserContentColor(int color) {
		AppPreferences.putInt("USER_DEFINED_CONTENT_COLOR", color);
	}
}
