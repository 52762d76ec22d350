/*
 * Holds app-wide theme values as static fields: drawable resource ids and packed ARGB color ints.
 * A static initializer fills them in once, choosing one branch by the `style` enum. Class
 * initialization first runs the field initializers, so `defaultcolor` is white. Then the block
 * forces `style` to UA6 and assigns that branch's values, and other code reads the fields
 * directly. getView reads `style` again at each call to pick a connection layout, so it follows
 * later writes to `style`, while the colors and icons stay as they were computed at load.
 */
package com.alnovel.android.smoothcam.function.publictool;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.tool.CTAG;

/**
 * Every member is static and the class keeps no instance state; each field's value depends only on
 * which case of the static block ran.
 */
public class Style {

	/**
	 * Nine selectable themes. Each constant has its own case in the static block, but getView
	 * gives a separate layout only to UA1 and KB; all the others share one connection layout.
	 */
	public enum styles {
		NORMAL, UA1, UA2, KB, UA3, UA4,UA6,UA7,UA8
	}
	/**
	 * Editing this initializer alone changes nothing, because the static block assigns UA6 again
	 * before it switches. Writing this field later at runtime only affects getView's layout
	 * choice, not the colors or icons already assigned.
	 */
	public static com.alnovel.android.smoothcam.function.publictool.Style.styles style = styles.UA6;
	/**bottom bar selector drawable*/
	public static int device_icon_press;
	/**
	 * Tab icons come in selected/unselected pairs. UA2 is the only case with its own six
	 * drawables; every other case assigns the same home_icon set.
	 */
	public static int device_icon_unpress;
	public static int device_icon_album;
	public static int device_icon_unalbum;
	public static int device_icon_info;
	public static int device_icon_uninfo;
	
	/**top drawer background src*/
	private static int defaultcolor = Color.WHITE;
	private static int defaultcolor1 = Color.parseColor("#02b9ff");
	/**
	 * Three top-area slots. In NORMAL, UA3, UA4, UA6, UA7, UA8 and default, only _01 gets an
	 * accent color and _02/_03 take defaultcolor (white). UA2 uses amber, then black and black.
	 * UA1 and KB use white for all three.
	 */
	public static int main_state_background_01;
	public static int main_state_background_03;
	public static int main_state_background_02;

	/**halfmenubar background color*/
	public static int main_mid_background_drawable_01;
	/**
	 * Every case leaves all three drawable slots at 0. Only the color triple differs, and it
	 * follows the same accent-then-default pattern as main_state_background.
	 */
	public static int main_mid_background_drawable_02;
	public static int main_mid_background_drawable_03;
	public static int main_mid_background_01;
	public static int main_mid_background_02;
	public static int main_mid_background_03;

	/**bottombar background color*/
	public static int main_bottom_background_01;
	public static int main_bottom_background_02;
	public static int main_bottom_background_03;
	
	/**
	 * As with the mid drawables, these are 0 in every case. The color triple above is white
	 * (defaultcolor) in every case except UA2, where it is black.
	 */
	public static int main_bottom_background_drawable_01;
	public static int main_bottom_background_drawable_02;
	public static int main_bottom_background_drawable_03;
	
	/**
	 * Per-slot title colors. Most styles use one near-black for all three. UA6 sets _01 to white
	 * while its top slot is 0xFF1B1B1B, and NORMAL and UA3 do the same with their own accents.
	 */
	public static int title_text_color_01;
	public static int title_text_color_02;
	public static int title_text_color_03;
	
	/**
	 * Hint text is 0xFFC3C3C3 (195,195,195) in most cases. UA1 uses 0xFF969696, UA2 amber
	 * 0xFFFFB700 and UA3 pure white.
	 */
	public static int hint_text_color;

	public static int search_hint_text_color;
	/**
	 * A plain signed number rather than a resource id or color. It is -100 under NORMAL, UA3, UA4,
	 * UA6, UA7, UA8 and default, and 200 under UA1, UA2 and KB.
	 */
	public static int prompt_height;

	/**
	 * Each button gets a background drawable id plus a text color. UA4, UA6, UA7, UA8 and default
	 * give both buttons the same button_single_ok drawable, so only the text colors (black versus
	 * 0xFFCC0000) tell the two apart.
	 */
	public static int btn_search_back_drawable;
	public static int btn_enter_back_drawable;
	public static int btn_search_text_color;
	public static int btn_enter_text_color;
	
	/**alert prompt vertical line*/
	public static int main_activity_line_color1;
	/**
	 * The line colors follow the per-slot pattern. _01 usually matches the style's accent
	 * (0xFF1B1B1B under UA6) and _02/_03 are grey 0xFF727272. The exceptions are UA1 (all black),
	 * UA2 (amber, then black) and KB (0xFFDDDDDD for all three).
	 */
	public static int main_activity_line_color2;
	public static int main_activity_line_color3;
	
	public static int adv_circle_color;//circle icon color
	
	/**title text (except bottom bar) color*/
	public static int textColor_Manger;
	/**
	 * Bottom tab text colors for the on and off states. Every case except UA2 uses black and
	 * 0xFF6C6C6C; UA2 uses white and 0xFF7D7D7D over its black bottom bar.
	 */
	public static int main_bottom_text_background_on;
	public static int main_bottom_text_background_off;
	/**fragment pager background color*/
	public static int fragment_background_color_01;

	/**
	 * Pager backgrounds are white in every case except UA2, where all three are 0xFFFFB700.
	 */
	public static int fragment_background_color_02;

	public static int fragment_background_color_03;
	
	/**welcome background*/
	public static int welcome_icon;

	static{
		// Runs once, when the class is first initialized, after the field initializers above;
		// since `defaultcolor` is declared earlier, it already holds Color.WHITE here. The cases
		// read it as Style.defaultcolor, a qualified name that Java accepts even as a forward
		// reference. If that declaration moved below this block, the code would still compile, but
		// each read would see 0 (fully transparent) instead of white.
		style = styles.UA6;
		// Passes a fixed marker string to CTAG.showLog once, during class initialization, before
		// any theme value is assigned.
		CTAG.showLog("BuildConfigua6");
		// Exactly one case runs and each one ends the switch, so any field a case does not assign
		// keeps Java's default of 0. For example, NORMAL and UA3 never set welcome_icon, so it
		// stays 0 under those styles.
		switch (style) {
		case NORMAL:
			device_icon_press 		= R.drawable.home_icon_select_shebei;
			device_icon_unpress 	= R.drawable.home_icon_shebei;
			device_icon_album 		= R.drawable.home_icon_select_bjq;
			device_icon_unalbum 	= R.drawable.home_icon_bjq;
			device_icon_info 	 	= R.drawable.home_icon_select_me;
			device_icon_uninfo	 	= R.drawable.home_icon_me;
			
			// Color.parseColor takes "#AARRGGBB" or "#RRGGBB". Here the alpha byte ff is written
			// out, giving 0xFF02B9FF; the six-digit form is treated as fully opaque.
			main_state_background_01 = Color.parseColor("#ff02b9ff");
			main_state_background_02 = Style.defaultcolor;
			main_state_background_03 = Style.defaultcolor;

			main_mid_background_drawable_01 = 0;
			main_mid_background_drawable_02 = 0;
			main_mid_background_drawable_03 = 0;
			main_mid_background_01 = Color.parseColor("#ff02b9ff");
			main_mid_background_02 = Style.defaultcolor;
			main_mid_background_03 = Style.defaultcolor;

			main_bottom_background_01 = Style.defaultcolor;
			main_bottom_background_02 = Style.defaultcolor;
			main_bottom_background_03 = Style.defaultcolor;
			
			main_bottom_background_drawable_01 = 0;
			main_bottom_background_drawable_02 = 0;
			main_bottom_background_drawable_03 = 0;
			
			title_text_color_01 = Color.WHITE;
			// argb packs alpha, red, green and blue into one int, so (255, 17, 17, 17) becomes
			// 0xFF111111, the near-black shared by many title slots.
			title_text_color_02 = Color.argb(255, 17, 17, 17);
			title_text_color_03 = Color.argb(255, 17, 17, 17);
			
			hint_text_color = Color.argb(255, 195, 195, 195);
			

			search_hint_text_color = Color.WHITE;
			prompt_height = -100;

			btn_search_back_drawable = R.drawable.button_single_blue;
			btn_enter_back_drawable = R.drawable.button_single_ok;
			btn_search_text_color = Color.BLACK;
			// The enter button's text is 0xFFCC0000 and the search button's is black; UA4, UA6,
			// UA7, UA8 and default repeat this pair.
			btn_enter_text_color = Color.parseColor("#ffcc0000");
			main_activity_line_color1 = Color.parseColor("#ff02b9ff");
			main_activity_line_color2 = Color.parseColor("#ff727272");
			main_activity_line_color3 = Color.parseColor("#ff727272");
			adv_circle_color = Color.WHITE;
			textColor_Manger = Color.parseColor("#ff02b9ff");
			main_bottom_text_background_on = Color.parseColor("#ff000000");
			main_bottom_text_background_off = Color.parseColor("#ff6c6c6c");
			fragment_background_color_01 = Color.WHITE;
			fragment_background_color_02 = Color.WHITE;
			fragment_background_color_03 = Color.WHITE;
		break;

		// UA2 pairs black backgrounds with an amber accent on the first slots and uses its own tab
		// icon set. The cases are not in enum order, which a switch does not need.
		case UA2:
			device_icon_press 		= R.drawable.home_icon_select_shebei_ua2_on;
			device_icon_unpress 	= R.drawable.home_icon_select_shebei_ua2_off;
			device_icon_album 		= R.drawable.home_icon_select_bjq_ua2_on;
			device_icon_unalbum 	= R.drawable.home_icon_select_bjq_ua2_off;
			device_icon_info 	 	= R.drawable.home_icon_select_info_ua2_on;
			device_icon_uninfo	 	= R.drawable.home_icon_select_info_ua2_off;
			
			// argb(255, 255, 183, 0) packs to 0xFFFFB700, the same int that
			// parseColor("#ffffb700") gives for this style's fragment backgrounds below, so the
			// two spellings produce one identical color.
			main_state_background_01 = Color.argb(255, 255, 183, 0);
			main_state_background_02 = Color.BLACK;
			main_state_background_03 = Color.BLACK;

			main_mid_background_drawable_01 = 0;
			main_mid_background_drawable_02 = 0;
			main_mid_background_drawable_03 = 0;
			main_mid_background_01 = Color.argb(255, 255, 183, 0);
			main_mid_background_02 = Color.BLACK;
			main_mid_background_03 = Color.BLACK;

			main_bottom_background_01 = Color.BLACK;
			main_bottom_background_02 = Color.BLACK;
			main_bottom_background_03 = Color.BLACK;
			
			main_bottom_background_drawable_01 = 0;
			main_bottom_background_drawable_02 = 0;
			main_bottom_background_drawable_03 = 0;
			
			title_text_color_01 = Color.argb(255, 255, 183, 0);
			title_text_color_02 = Color.WHITE;
			title_text_color_03 = Color.WHITE;
			
			main_bottom_text_background_on = Color.parseColor("#ffffffff");
			main_bottom_text_background_off = Color.parseColor("#ff7d7d7d");
			hint_text_color = Color.argb(255, 255, 183, 0);
			search_hint_text_color = Color.GRAY;
			// UA2 uses the positive value 200, like UA1 and KB.
			prompt_height = 200;

			// UA2 uses the same search and enter drawables as UA1.
			btn_search_back_drawable =R.drawable.button_single_ua1_search;
			btn_enter_back_drawable = R.drawable.button_single_ua1_enter;
			btn_search_text_color = Color.BLACK;
			btn_enter_text_color = Color.WHITE;
			
			welcome_icon = R.drawable.ua2_startpage;
			
			main_activity_line_color1 = Color.argb(255, 255, 183, 0);
			main_activity_line_color2 = Color.BLACK;
			main_activity_line_color3 = Color.BLACK;
			adv_circle_color = Color.WHITE;
			// UA2 and UA7 are the only cases that move textColor_Manger off 0xFF02B9FF; here it
			// becomes 0xFFED0000.
			textColor_Manger = Color.parseColor("#ffed0000");
			fragment_background_color_01 = Color.parseColor("#ffffb700");
			fragment_background_color_02 = Color.parseColor("#ffffb700");
			fragment_background_color_03 = Color.parseColor("#ffffb700");
			break;
		// UA1 keeps every background slot at defaultcolor (white) with dark title text, and uses
		// the shared home_icon tab set.
		case UA1:
			device_icon_press = R.drawable.home_icon_select_shebei;
			device_icon_unpress = R.drawable.home_icon_shebei;
			device_icon_album = R.drawable.home_icon_select_bjq;
			device_icon_unalbum = R.drawable.home_icon_bjq;
			device_icon_info = R.drawable.home_icon_select_me;
			device_icon_uninfo = R.drawable.home_icon_me;
			
			main_state_background_01 = Style.defaultcolor;
			main_state_background_02 = Style.defaultcolor;
			main_state_background_03 = Style.defaultcolor;

			main_mid_background_drawable_01 = 0;
			main_mid_background_drawable_02 = 0;
			main_mid_background_drawable_03 = 0;
			main_mid_background_01 = Style.defaultcolor;
			main_mid_background_02 = Style.defaultcolor;
			main_mid_background_03 = Style.defaultcolor;

			main_bottom_background_01 = Style.defaultcolor;
			main_bottom_background_02 = Style.defaultcolor;
			main_bottom_background_03 = Style.defaultcolor;
			
			main_bottom_background_drawable_01 = 0;
			main_bottom_background_drawable_02 = 0;
			main_bottom_background_drawable_03 = 0;
			
			// (255, 51, 51, 51) packs to 0xFF333333, a lighter grey than the 0xFF111111 other
			// styles use for titles.
			title_text_color_01 = Color.argb(255, 51, 51, 51);
			title_text_color_02 = Color.BLACK;
			title_text_color_03 = Color.BLACK;
			
			hint_text_color = Color.argb(255, 150, 150, 150);
			

			search_hint_text_color = Color.GRAY;
			prompt_height = 200;

			btn_search_back_drawable = R.drawable.button_single_ua1_search;
			btn_enter_back_drawable = R.drawable.button_single_ua1_enter;
			btn_search_text_color = Color.BLACK;
			btn_enter_text_color = Color.WHITE;
			
			welcome_icon = R.drawable.ua1_startpage;
			
			main_activity_line_color1 = Color.BLACK;
			main_activity_line_color2 = Color.BLACK;
			main_activity_line_color3 = Color.BLACK;
			// adv_circle_color is white in every other case; only UA1 sets 0xFF279989.
			adv_circle_color = Color.parseColor("#ff279989");
			textColor_Manger = Color.parseColor("#ff02b9ff");
			main_bottom_text_background_on = Color.parseColor("#ff000000");
			main_bottom_text_background_off = Color.parseColor("#ff6c6c6c");
			fragment_background_color_01 = Color.WHITE;
			fragment_background_color_02 = Color.WHITE;
			fragment_background_color_03 = Color.WHITE;
			break;
		// KB has UA1's all-white backgrounds but its own button drawables and splash image. In
		// getView, KB and UA1 are the two styles that get the kb connection layout.
		case KB:
			device_icon_press = R.drawable.home_icon_select_shebei;
			device_icon_unpress = R.drawable.home_icon_shebei;
			device_icon_album = R.drawable.home_icon_select_bjq;
			device_icon_unalbum = R.drawable.home_icon_bjq;
			device_icon_info = R.drawable.home_icon_select_me;
			device_icon_uninfo = R.drawable.home_icon_me;

			main_state_background_01 = Style.defaultcolor;
			main_state_background_02 = Style.defaultcolor;
			main_state_background_03 = Style.defaultcolor;

			main_mid_background_drawable_01 = 0;
			main_mid_background_drawable_02 = 0;
			main_mid_background_drawable_03 = 0;
			main_mid_background_01 = Style.defaultcolor;
			main_mid_background_02 = Style.defaultcolor;
			main_mid_background_03 = Style.defaultcolor;

			main_bottom_background_01 = Style.defaultcolor;
			main_bottom_background_02 = Style.defaultcolor;
			main_bottom_background_03 = Style.defaultcolor;
			
			main_bottom_background_drawable_01 = 0;
			main_bottom_background_drawable_02 = 0;
			main_bottom_background_drawable_03 = 0;
			
			title_text_color_01 = Color.argb(255, 17, 17, 17);
			title_text_color_02 = Color.argb(255, 17, 17, 17);
			title_text_color_03 = Color.argb(255, 17, 17, 17);
			
			hint_text_color = Color.argb(255, 195, 195, 195);

			search_hint_text_color = Color.GRAY;
			prompt_height = 200;

			btn_search_back_drawable = R.drawable.button_single_ok_kb;
			btn_enter_back_drawable = R.drawable.button_single_en_kb;
			// KB swaps the usual text pair: white on the search button, black on the enter button.
			btn_search_text_color = Color.WHITE;
			btn_enter_text_color = Color.BLACK;
			welcome_icon = R.drawable.splash_kb;
			
			// A single light grey, 0xFFDDDDDD, for all three line slots, unlike the accent/grey
			// split in most other cases.
			main_activity_line_color1 = Color.parseColor("#ffdddddd");
			main_activity_line_color2 = Color.parseColor("#ffdddddd");
			main_activity_line_color3 = Color.parseColor("#ffdddddd");
			adv_circle_color = Color.WHITE;
			textColor_Manger = Color.parseColor("#ff02b9ff");
			main_bottom_text_background_on = Color.parseColor("#ff000000");
			main_bottom_text_background_off = Color.parseColor("#ff6c6c6c");
			fragment_background_color_01 = Color.WHITE;
			fragment_background_color_02 = Color.WHITE;
			fragment_background_color_03 = Color.WHITE;
			break;
		// UA3 puts 0xFFD9212A on the first top and mid slots and the first line. It assigns no
		// welcome_icon, so that field stays 0.
		case UA3:
			device_icon_press = R.drawable.home_icon_select_shebei;
			device_icon_unpress = R.drawable.home_icon_shebei;
			device_icon_album = R.drawable.home_icon_select_bjq;
			device_icon_unalbum = R.drawable.home_icon_bjq;
			device_icon_info = R.drawable.home_icon_select_me;
			device_icon_uninfo = R.drawable.home_icon_me;
			
			// "#D9212A" has no alpha digits, so parseColor makes it opaque, 0xFFD9212A. That is
			// the same int as the eight-digit "#ffD9212A" used for main_activity_line_color1 a few
			// lines down.
			main_state_background_01 = Color.parseColor("#D9212A");
			main_state_background_02 = Style.defaultcolor;
			main_state_background_03 = Style.defaultcolor;

			main_mid_background_drawable_01 = 0;
			main_mid_background_drawable_02 = 0;
			main_mid_background_drawable_03 = 0;
			main_mid_background_01 = Color.parseColor("#D9212A");
			main_mid_background_02 = Style.defaultcolor;
			main_mid_background_03 = Style.defaultcolor;

			main_bottom_background_01 = Style.defaultcolor;
			main_bottom_background_02 = Style.defaultcolor;
			main_bottom_background_03 = Style.defaultcolor;
			
			main_bottom_background_drawable_01 = 0;
			main_bottom_background_drawable_02 = 0;
			main_bottom_background_drawable_03 = 0;
			
			title_text_color_01 = Color.argb(255, 255, 255, 255);
			title_text_color_02 = Color.argb(255, 17, 17, 17);
			title_text_color_03 = Color.argb(255, 17, 17, 17);
			
			hint_text_color = Color.argb(255, 255, 255, 255);

			search_hint_text_color = Color.WHITE;
			prompt_height = -100;

			// The search button gets button_single_ok_ua3 with white text, while enter keeps
			// button_single_ok with black text.
			btn_search_back_drawable = R.drawable.button_single_ok_ua3;
			btn_enter_back_drawable = R.drawable.button_single_ok;
			btn_search_text_color = Color.WHITE;
			btn_enter_text_color = Color.BLACK;
			
			main_activity_line_color1 = Color.parseColor("#ffD9212A");
			main_activity_line_color2 = Color.parseColor("#ff727272");
			main_activity_line_color3 = Color.parseColor("#ff727272");
			adv_circle_color = Color.WHITE;
			textColor_Manger = Color.parseColor("#ff02b9ff");
			main_bottom_text_background_on = Color.parseColor("#ff000000");
			main_bottom_text_background_off = Color.parseColor("#ff6c6c6c");
			fragment_background_color_01 = Color.WHITE;
			fragment_background_color_02 = Color.WHITE;
			fragment_background_color_03 = Color.WHITE;
			break;
		// UA4 assigns the same values as UA8 and the default branch in every field except
		// welcome_icon, which here is icon_app_start.
		case UA4:
			device_icon_press = R.drawable.home_icon_select_shebei;
			device_icon_unpress = R.drawable.home_icon_shebei;
			device_icon_album = R.drawable.home_icon_select_bjq;
			device_icon_unalbum = R.drawable.home_icon_bjq;
			device_icon_info = R.drawable.home_icon_select_me;
			device_icon_uninfo = R.drawable.home_icon_me;

			main_state_background_01 = Color.parseColor("#ff02b9ff");
			main_state_background_02 = Style.defaultcolor;
			main_state_background_03 = Style.defaultcolor;

			main_mid_background_drawable_01 = 0;
			main_mid_background_drawable_02 = 0;
			main_mid_background_drawable_03 = 0;
			main_mid_background_01 = Color.parseColor("#ff02b9ff");
			main_mid_background_02 = Style.defaultcolor;
			main_mid_background_03 = Style.defaultcolor;

			main_bottom_background_01 = Style.defaultcolor;
			main_bottom_background_02 = Style.defaultcolor;
			main_bottom_background_03 = Style.defaultcolor;
			
			main_bottom_background_drawable_01 = 0;
			main_bottom_background_drawable_02 = 0;
			main_bottom_background_drawable_03 = 0;
			
			welcome_icon = R.drawable.icon_app_start;
			
			title_text_color_01 = Color.argb(255, 17, 17, 17);
			title_text_color_02 = Color.argb(255, 17, 17, 17);
			title_text_color_03 = Color.argb(255, 17, 17, 17);
			
			hint_text_color = Color.argb(255, 195, 195, 195);

			search_hint_text_color = Color.WHITE;
			prompt_height = -100;

			btn_search_back_drawable = R.drawable.button_single_ok;
			btn_enter_back_drawable = R.drawable.button_single_ok;
			btn_search_text_color = Color.BLACK;
			btn_enter_text_color = Color.parseColor("#ffcc0000");
			
			main_activity_line_color1 = Color.parseColor("#ff02b9ff");
			main_activity_line_color2 = Color.parseColor("#ff727272");
			main_activity_line_color3 = Color.parseColor("#ff727272");
			adv_circle_color = Color.WHITE;
			textColor_Manger = Color.parseColor("#ff02b9ff");
			main_bottom_text_background_on = Color.parseColor("#ff000000");
			main_bottom_text_background_off = Color.parseColor("#ff6c6c6c");
			fragment_background_color_01 = Color.WHITE;
			fragment_background_color_02 = Color.WHITE;
			fragment_background_color_03 = Color.WHITE;
			break;
		// UA6 is the active style, fixed by the assignment at the top of this block. Its accent
		// 0xFF1B1B1B goes to main_state_background_01, main_mid_background_01 and
		// main_activity_line_color1, while title_text_color_01 is white.
		case UA6:
			device_icon_press = R.drawable.home_icon_select_shebei;
			device_icon_unpress = R.drawable.home_icon_shebei;
			device_icon_album = R.drawable.home_icon_select_bjq;
			device_icon_unalbum = R.drawable.home_icon_bjq;
			device_icon_info = R.drawable.home_icon_select_me;
			device_icon_uninfo = R.drawable.home_icon_me;

			main_state_background_01 = Color.parseColor("#ff1B1B1B");
			main_state_background_02 = Style.defaultcolor;
			main_state_background_03 = Style.defaultcolor;

			main_mid_background_drawable_01 = 0;
			main_mid_background_drawable_02 = 0;
			main_mid_background_drawable_03 = 0;
			main_mid_background_01 = Color.parseColor("#ff1B1B1B");
			main_mid_background_02 = Style.defaultcolor;
			main_mid_background_03 = Style.defaultcolor;

			main_bottom_background_01 = Style.defaultcolor;
			main_bottom_background_02 = Style.defaultcolor;
			main_bottom_background_03 = Style.defaultcolor;
			
			main_bottom_background_drawable_01 = 0;
			main_bottom_background_drawable_02 = 0;
			main_bottom_background_drawable_03 = 0;
			
			// "#FFFFFF" has no alpha digits and parses to 0xFFFFFFFF, equal to Color.WHITE.
			title_text_color_01 = Color.parseColor("#FFFFFF");
			title_text_color_02 = Color.argb(255, 17, 17, 17);
			title_text_color_03 = Color.argb(255, 17, 17, 17);

			hint_text_color = Color.argb(255, 195, 195, 195);

			search_hint_text_color = Color.WHITE;
			prompt_height = -100; 

			btn_search_back_drawable = R.drawable.button_single_ok;
			btn_enter_back_drawable = R.drawable.button_single_ok;
			btn_search_text_color = Color.BLACK;
			btn_enter_text_color = Color.parseColor("#ffcc0000");
			
			main_activity_line_color1 = Color.parseColor("#ff1B1B1B"); 
			main_activity_line_color2 = Color.parseColor("#ff727272");
			main_activity_line_color3 = Color.parseColor("#ff727272");
			adv_circle_color = Color.WHITE;
			textColor_Manger = Color.parseColor("#ff02b9ff");
			main_bottom_text_background_on = Color.parseColor("#ff000000");
			main_bottom_text_background_off = Color.parseColor("#ff6c6c6c");
			fragment_background_color_01 = Color.WHITE;
			fragment_background_color_02 = Color.WHITE;
			fragment_background_color_03 = Color.WHITE;
			// UA6 assigns welcome_icon last; its position within the case does not matter, because
			// nothing in this block reads it.
			welcome_icon = R.drawable.ua6_start;
			break;
		// UA7 uses 0xFFFF6600 for the first top and mid slots, the first line and
		// textColor_Manger. Apart from that accent and welcome_icon, it matches UA8.
		case UA7:
			device_icon_press = R.drawable.home_icon_select_shebei;
			device_icon_unpress = R.drawable.home_icon_shebei;
			device_icon_album = R.drawable.home_icon_select_bjq;
			device_icon_unalbum = R.drawable.home_icon_bjq;
			device_icon_info = R.drawable.home_icon_select_me;
			device_icon_uninfo = R.drawable.home_icon_me;

			main_state_background_01 = Color.parseColor("#ffFF6600");
			main_state_background_02 = Style.defaultcolor;
			main_state_background_03 = Style.defaultcolor;

			main_mid_background_drawable_01 = 0;
			main_mid_background_drawable_02 = 0;
			main_mid_background_drawable_03 = 0;
			main_mid_background_01 = Color.parseColor("#ffFF6600");
			main_mid_background_02 = Style.defaultcolor;
			main_mid_background_03 = Style.defaultcolor;

			main_bottom_background_01 = Style.defaultcolor;
			main_bottom_background_02 = Style.defaultcolor;
			main_bottom_background_03 = Style.defaultcolor;
			
			main_bottom_background_drawable_01 = 0;
			main_bottom_background_drawable_02 = 0;
			main_bottom_background_drawable_03 = 0;
			
			title_text_color_01 = Color.argb(255, 17, 17, 17);
			title_text_color_02 = Color.argb(255, 17, 17, 17);
			title_text_color_03 = Color.argb(255, 17, 17, 17);

			hint_text_color = Color.argb(255, 195, 195, 195);

			search_hint_text_color = Color.WHITE;
			prompt_height = -100;

			btn_search_back_drawable = R.drawable.button_single_ok;
			btn_enter_back_drawable = R.drawable.button_single_ok;
			btn_search_text_color = Color.BLACK;
			btn_enter_text_color = Color.parseColor("#ffcc0000");
			
			main_activity_line_color1 = Color.parseColor("#ffFF6600"); 
			main_activity_line_color2 = Color.parseColor("#ff727272");
			main_activity_line_color3 = Color.parseColor("#ff727272");
			adv_circle_color = Color.WHITE;
			textColor_Manger = Color.parseColor("#ffFF6600");
			main_bottom_text_background_on = Color.parseColor("#ff000000");
			main_bottom_text_background_off = Color.parseColor("#ff6c6c6c");
			fragment_background_color_01 = Color.WHITE;
			fragment_background_color_02 = Color.WHITE;
			fragment_background_color_03 = Color.WHITE;
			welcome_icon = R.drawable.ua7_start;
			break;

		// UA8's values are the same set the default branch assigns.
		case UA8:
			device_icon_press = R.drawable.home_icon_select_shebei;
			device_icon_unpress = R.drawable.home_icon_shebei;
			device_icon_album = R.drawable.home_icon_select_bjq;
			device_icon_unalbum = R.drawable.home_icon_bjq;
			device_icon_info = R.drawable.home_icon_select_me;
			device_icon_uninfo = R.drawable.home_icon_me;

			main_state_background_01 = Color.parseColor("#ff02b9ff");
			main_state_background_02 = Style.defaultcolor;
			main_state_background_03 = Style.defaultcolor;

			main_mid_background_drawable_01 = 0;
			main_mid_background_drawable_02 = 0;
			main_mid_background_drawable_03 = 0;
			main_mid_background_01 = Color.parseColor("#ff02b9ff");
			main_mid_background_02 = Style.defaultcolor;
			main_mid_background_03 = Style.defaultcolor;

			main_bottom_background_01 = Style.defaultcolor;
			main_bottom_background_02 = Style.defaultcolor;
			main_bottom_background_03 = Style.defaultcolor;
			
			main_bottom_background_drawable_01 = 0;
			main_bottom_background_drawable_02 = 0;
			main_bottom_background_drawable_03 = 0;
			
			title_text_color_01 = Color.argb(255, 17, 17, 17);
			title_text_color_02 = Color.argb(255, 17, 17, 17);
			title_text_color_03 = Color.argb(255, 17, 17, 17);

			hint_text_color = Color.argb(255, 195, 195, 195);

			search_hint_text_color = Color.WHITE;
			prompt_height = -100;

			btn_search_back_drawable = R.drawable.button_single_ok;
			btn_enter_back_drawable = R.drawable.button_single_ok;
			btn_search_text_color = Color.BLACK;
			btn_enter_text_color = Color.parseColor("#ffcc0000");
			
			main_activity_line_color1 = Color.parseColor("#ff02b9ff"); 
			main_activity_line_color2 = Color.parseColor("#ff727272");
			main_activity_line_color3 = Color.parseColor("#ff727272");
			adv_circle_color = Color.WHITE;  
			textColor_Manger = Color.parseColor("#ff02b9ff");
			main_bottom_text_background_on = Color.parseColor("#ff000000");
			main_bottom_text_background_off = Color.parseColor("#ff6c6c6c");
			fragment_background_color_01 = Color.WHITE;
			fragment_background_color_02 = Color.WHITE;
			fragment_background_color_03 = Color.WHITE;
			welcome_icon = R.drawable.ic_ua8_launch;
			break;

		// Every enum constant has a case above, so this branch runs only for a constant not listed
		// there. It assigns exactly UA8's values, including the same welcome_icon.
		default:
			device_icon_press = R.drawable.home_icon_select_shebei;
			device_icon_unpress = R.drawable.home_icon_shebei;
			device_icon_album = R.drawable.home_icon_select_bjq;
			device_icon_unalbum = R.drawable.home_icon_bjq;
			device_icon_info = R.drawable.home_icon_select_me;
			device_icon_uninfo = R.drawable.home_icon_me;

			main_state_background_01 = Color.parseColor("#ff02b9ff");
			main_state_background_02 = Style.defaultcolor;
			main_state_background_03 = Style.defaultcolor;

			main_mid_background_drawable_01 = 0;
			main_mid_background_drawable_02 = 0;
			main_mid_background_drawable_03 = 0;
			main_mid_background_01 = Color.parseColor("#ff02b9ff");
			main_mid_background_02 = Style.defaultcolor;
			main_mid_background_03 = Style.defaultcolor;

			main_bottom_background_01 = Style.defaultcolor;
			main_bottom_background_02 = Style.defaultcolor;
			main_bottom_background_03 = Style.defaultcolor;
			
			main_bottom_background_drawable_01 = 0;
			main_bottom_background_drawable_02 = 0;
			main_bottom_background_drawable_03 = 0;
			
			title_text_color_01 = Color.argb(255, 17, 17, 17);
			title_text_color_02 = Color.argb(255, 17, 17, 17);
			title_text_color_03 = Color.argb(255, 17, 17, 17);

			hint_text_color = Color.argb(255, 195, 195, 195);

			search_hint_text_color = Color.WHITE;
			prompt_height = -100;

			btn_search_back_drawable = R.drawable.button_single_ok;
			btn_enter_back_drawable = R.drawable.button_single_ok;
			btn_search_text_color = Color.BLACK;
			btn_enter_text_color = Color.parseColor("#ffcc0000");
			
			main_activity_line_color1 = Color.parseColor("#ff02b9ff"); 
			main_activity_line_color2 = Color.parseColor("#ff727272");
			main_activity_line_color3 = Color.parseColor("#ff727272");
			adv_circle_color = Color.WHITE;  
			textColor_Manger = Color.parseColor("#ff02b9ff");
			main_bottom_text_background_on = Color.parseColor("#ff000000");
			main_bottom_text_background_off = Color.parseColor("#ff6c6c6c");
			fragment_background_color_01 = Color.WHITE;
			fragment_background_color_02 = Color.WHITE;
			fragment_background_color_03 = Color.WHITE;
			welcome_icon = R.drawable.ic_ua8_launch;

		}
	}

	/**
	 * Inflates a new, unattached connection view for the current style on each call. With null as
	 * the root, the layout's root element has no parent during inflation, so its layout_*
	 * attributes are not turned into LayoutParams, and the caller must attach the view itself. A
	 * null activity throws NullPointerException at getLayoutInflater.
	 */
	public static View getView(Activity activity) {
		View view = null;
		// Reads Style.style at call time, so a later write to that field changes the chosen
		// layout, even though the static colors were fixed at load.
		switch (Style.style) {

		case NORMAL:
			view = activity.getLayoutInflater().inflate(
					R.layout.layout_deviceconnect_namol, null);
			break;
		// UA1 inflates the same kb layout as KB.
		case UA1:
			view = activity.getLayoutInflater().inflate(
					R.layout.layout_deviceconnect_kb, null);
			break;
		// The nested switch covers every remaining constant: KB gets the kb layout and all others,
		// including the active UA6, get the namol layout. Overall, UA1 and KB map to
		// layout_deviceconnect_kb and every other style maps to layout_deviceconnect_namol.
		default:
			switch (Style.style) {
			case KB:
				view = activity.getLayoutInflater().inflate(
						R.layout.layout_deviceconnect_kb, null);
				break;
			default:
				view = activity.getLayoutInflater().inflate(
						R.layout.layout_deviceconnect_namol, null);
			
			}
		}

		// Every path through both switches assigns view before this return.
		return view;
	}

}
