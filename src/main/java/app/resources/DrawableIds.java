package app.resources;

/**
 * Holds drawable resource ids as int constants. In the aapt id layout 0xPPTTEEEE, every id here
 * has package 0x7f and type 0x07, so only the low 16 bits differ between entries. Most fields have
 * a constant initializer, which makes them compile-time constants. javac copies their values into
 * every class that reads them, so a changed value reaches already compiled callers only after
 * those callers are rebuilt.
 */
public final class DrawableIds {
	
	// aapt resource value: 0x7f070006
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;

	// aapt resource value: 0x7f070007
	public static final int abc_action_bar_item_background_material = 0x7f070007;

	// aapt resource value: 0x7f070008
	public static final int abc_btn_borderless_material = 0x7f070008;

	// aapt resource value: 0x7f070009
	public static final int abc_btn_check_material = 0x7f070009;

	// aapt resource value: 0x7f07000a
	public static final int abc_btn_check_material_anim = 0x7f07000a;

	// aapt resource value: 0x7f07000b
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;

	// aapt resource value: 0x7f07000c
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;

	// aapt resource value: 0x7f07000d
	public static final int abc_btn_colored_material = 0x7f07000d;

	// aapt resource value: 0x7f07000e
	public static final int abc_btn_default_mtrl_shape = 0x7f07000e;

	// aapt resource value: 0x7f07000f
	public static final int abc_btn_radio_material = 0x7f07000f;

	// aapt resource value: 0x7f070010
	public static final int abc_btn_radio_material_anim = 0x7f070010;

	// aapt resource value: 0x7f070011
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;

	// aapt resource value: 0x7f070012
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;

	// aapt resource value: 0x7f070013
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;

	// aapt resource value: 0x7f070014
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;

	// aapt resource value: 0x7f070015
	public static final int abc_cab_background_internal_bg = 0x7f070015;

	// aapt resource value: 0x7f070016
	public static final int abc_cab_background_top_material = 0x7f070016;

	// aapt resource value: 0x7f070017
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;

	// aapt resource value: 0x7f070018
	public static final int abc_control_background_material = 0x7f070018;

	// aapt resource value: 0x7f070019
	public static final int abc_dialog_material_background = 0x7f070019;

	// aapt resource value: 0x7f07001a
	public static final int abc_edit_text_material = 0x7f07001a;

	// aapt resource value: 0x7f07001b
	public static final int abc_ic_ab_back_material = 0x7f07001b;

	// aapt resource value: 0x7f07001c
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;

	// aapt resource value: 0x7f07001d
	public static final int abc_ic_clear_material = 0x7f07001d;

	// aapt resource value: 0x7f07001e
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;

	// aapt resource value: 0x7f07001f
	public static final int abc_ic_go_search_api_material = 0x7f07001f;

	// aapt resource value: 0x7f070020
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;

	// aapt resource value: 0x7f070021
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;

	// aapt resource value: 0x7f070022
	public static final int abc_ic_menu_overflow_material = 0x7f070022;

	// aapt resource value: 0x7f070023
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;

	// aapt resource value: 0x7f070024
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;

	// aapt resource value: 0x7f070025
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;

	// aapt resource value: 0x7f070026
	public static final int abc_ic_search_api_material = 0x7f070026;

	// aapt resource value: 0x7f070027
	public static final int abc_ic_voice_search_api_material = 0x7f070027;

	// aapt resource value: 0x7f070028
	public static final int abc_item_background_holo_dark = 0x7f070028;

	// aapt resource value: 0x7f070029
	public static final int abc_item_background_holo_light = 0x7f070029;

	// aapt resource value: 0x7f07002a
	public static final int abc_list_divider_material = 0x7f07002a;

	// aapt resource value: 0x7f07002b
	public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;

	// aapt resource value: 0x7f07002c
	public static final int abc_list_focused_holo = 0x7f07002c;

	// aapt resource value: 0x7f07002d
	public static final int abc_list_longpressed_holo = 0x7f07002d;

	// aapt resource value: 0x7f07002e
	public static final int abc_list_pressed_holo_dark = 0x7f07002e;

	// aapt resource value: 0x7f07002f
	public static final int abc_list_pressed_holo_light = 0x7f07002f;

	// aapt resource value: 0x7f070030
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;

	// aapt resource value: 0x7f070031
	public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;

	// aapt resource value: 0x7f070032
	public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;

	// aapt resource value: 0x7f070033
	public static final int abc_list_selector_disabled_holo_light = 0x7f070033;

	// aapt resource value: 0x7f070034
	public static final int abc_list_selector_holo_dark = 0x7f070034;

	// aapt resource value: 0x7f070035
	public static final int abc_list_selector_holo_light = 0x7f070035;

	// aapt resource value: 0x7f070036
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;

	// aapt resource value: 0x7f070037
	public static final int abc_popup_background_mtrl_mult = 0x7f070037;

	// aapt resource value: 0x7f070038
	public static final int abc_ratingbar_indicator_material = 0x7f070038;

	// aapt resource value: 0x7f070039
	public static final int abc_ratingbar_material = 0x7f070039;

	// aapt resource value: 0x7f07003a
	public static final int abc_ratingbar_small_material = 0x7f07003a;

	// aapt resource value: 0x7f07003b
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;

	// aapt resource value: 0x7f07003c
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;

	// aapt resource value: 0x7f07003d
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;

	// aapt resource value: 0x7f07003e
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;

	// aapt resource value: 0x7f07003f
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;

	// aapt resource value: 0x7f070040
	public static final int abc_seekbar_thumb_material = 0x7f070040;

	// aapt resource value: 0x7f070041
	public static final int abc_seekbar_tick_mark_material = 0x7f070041;

	// aapt resource value: 0x7f070042
	public static final int abc_seekbar_track_material = 0x7f070042;

	// aapt resource value: 0x7f070043
	public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;

	// aapt resource value: 0x7f070044
	public static final int abc_spinner_textfield_background_material = 0x7f070044;

	// aapt resource value: 0x7f070047
	public static final int abc_switch_thumb_material = 0x7f070047;

	// aapt resource value: 0x7f070048
	public static final int abc_switch_track_mtrl_alpha = 0x7f070048;

	// aapt resource value: 0x7f070049
	public static final int abc_tab_indicator_material = 0x7f070049;

	// aapt resource value: 0x7f07004a
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;

	// aapt resource value: 0x7f07004b
	public static final int abc_text_cursor_material = 0x7f07004b;

	// aapt resource value: 0x7f07004f
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;

	// aapt resource value: 0x7f070050
	public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;

	// aapt resource value: 0x7f070051
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;

	// aapt resource value: 0x7f070052
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;

	// aapt resource value: 0x7f070053
	public static final int abc_textfield_search_material = 0x7f070053;

	// aapt resource value: 0x7f070054
	public static final int abc_vector_test = 0x7f070054;

	// aapt resource value: 0x7f070057
	public static final int avd_hide_password = 0x7f070057;

	// aapt resource value: 0x7f070058
	public static final int avd_show_password = 0x7f070058;

	// aapt resource value: 0x7f07005a
	public static final int btn_checkbox_checked_mtrl = 0x7f07005a;

	// aapt resource value: 0x7f07005b
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07005b;

	// aapt resource value: 0x7f07005c
	public static final int btn_checkbox_unchecked_mtrl = 0x7f07005c;

	// aapt resource value: 0x7f07005d
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07005d;

	// aapt resource value: 0x7f07005e
	public static final int btn_radio_off_mtrl = 0x7f07005e;

	// aapt resource value: 0x7f07005f
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07005f;

	// aapt resource value: 0x7f070060
	public static final int btn_radio_on_mtrl = 0x7f070060;

	// aapt resource value: 0x7f070061
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070061;

	// aapt resource value: 0x7f070075
	public static final int design_fab_background = 0x7f070075;

	// aapt resource value: 0x7f070076
	public static final int design_ic_visibility = 0x7f070076;

	// aapt resource value: 0x7f070077
	public static final int design_ic_visibility_off = 0x7f070077;

	// aapt resource value: 0x7f070078 (assigned in the static initializer)
	public static final int design_password_eye;

	// aapt resource value: 0x7f070079
	public static final int design_snackbar_background = 0x7f070079;

	// aapt resource value: 0x7f070088
	public static final int ic_clock_black_24dp = 0x7f070088;

	// aapt resource value: 0x7f070089
	public static final int ic_keyboard_black_24dp = 0x7f070089;

	// aapt resource value: 0x7f07008a
	public static final int ic_m3_chip_check = 0x7f07008a;

	// aapt resource value: 0x7f07008b
	public static final int ic_m3_chip_checked_circle = 0x7f07008b;

	// aapt resource value: 0x7f07008c
	public static final int ic_m3_chip_close = 0x7f07008c;

	// aapt resource value: 0x7f07008d
	public static final int ic_mtrl_checked_circle = 0x7f07008d;

	// aapt resource value: 0x7f07008e
	public static final int ic_mtrl_chip_checked_black = 0x7f07008e;

	// aapt resource value: 0x7f07008f
	public static final int ic_mtrl_chip_checked_circle = 0x7f07008f;

	// aapt resource value: 0x7f070090
	public static final int ic_mtrl_chip_close_circle = 0x7f070090;

	// aapt resource value: 0x7f070094
	public static final int m3_appbar_background = 0x7f070094;

	// aapt resource value: 0x7f070095
	public static final int m3_popupmenu_background_overlay = 0x7f070095;

	// aapt resource value: 0x7f070096
	public static final int m3_radiobutton_ripple = 0x7f070096;

	// aapt resource value: 0x7f070097
	public static final int m3_selection_control_ripple = 0x7f070097;

	// aapt resource value: 0x7f070098
	public static final int m3_tabs_background = 0x7f070098;

	// aapt resource value: 0x7f070099
	public static final int m3_tabs_line_indicator = 0x7f070099;

	// aapt resource value: 0x7f07009a
	public static final int m3_tabs_rounded_line_indicator = 0x7f07009a;

	// aapt resource value: 0x7f07009b
	public static final int m3_tabs_transparent_background = 0x7f07009b;

	// aapt resource value: 0x7f07009c
	public static final int material_cursor_drawable = 0x7f07009c;

	// aapt resource value: 0x7f07009d (assigned in the static initializer)
	public static final int material_ic_calendar_black_24dp;

	// aapt resource value: 0x7f07009e
	public static final int material_ic_clear_black_24dp = 0x7f07009e;

	// aapt resource value: 0x7f07009f (assigned in the static initializer)
	public static final int material_ic_edit_black_24dp;

	// aapt resource value: 0x7f0700a0
	public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0700a0;

	// aapt resource value: 0x7f0700a1
	public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0700a1;

	// aapt resource value: 0x7f0700a2
	public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0700a2;

	// aapt resource value: 0x7f0700a3
	public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0700a3;

	// aapt resource value: 0x7f0700a4
	public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0700a4;

	// aapt resource value: 0x7f0700a5
	public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0700a5;

	// aapt resource value: 0x7f0700a6
	public static final int mtrl_dialog_background = 0x7f0700a6;

	// aapt resource value: 0x7f0700a7 (assigned in the static initializer)
	public static final int mtrl_dropdown_arrow;

	// aapt resource value: 0x7f0700a8 (assigned in the static initializer)
	public static final int mtrl_ic_arrow_drop_down;

	// aapt resource value: 0x7f0700a9
	public static final int mtrl_ic_arrow_drop_up = 0x7f0700a9;

	// aapt resource value: 0x7f0700aa (assigned in the static initializer)
	public static final int mtrl_ic_cancel;

	// aapt resource value: 0x7f0700ab
	public static final int mtrl_ic_error = 0x7f0700ab;

	// aapt resource value: 0x7f0700ac
	public static final int mtrl_navigation_bar_item_background = 0x7f0700ac;

	// aapt resource value: 0x7f0700ad
	public static final int mtrl_popupmenu_background = 0x7f0700ad;

	// aapt resource value: 0x7f0700ae
	public static final int mtrl_popupmenu_background_overlay = 0x7f0700ae;

	// aapt resource value: 0x7f0700af
	public static final int mtrl_tabs_default_indicator = 0x7f0700af;

	// aapt resource value: 0x7f0700b5 (assigned in the static initializer)
	public static final int navigation_empty_icon;

	// aapt resource value: 0x7f0700b6
	public static final int notification_action_background = 0x7f0700b6;

	// aapt resource value: 0x7f0700b7
	public static final int notification_bg = 0x7f0700b7;

	// aapt resource value: 0x7f0700b8
	public static final int notification_bg_low = 0x7f0700b8;

	// aapt resource value: 0x7f0700b9
	public static final int notification_bg_low_normal = 0x7f0700b9;

	// aapt resource value: 0x7f0700ba
	public static final int notification_bg_low_pressed = 0x7f0700ba;

	// aapt resource value: 0x7f0700bb
	public static final int notification_bg_normal = 0x7f0700bb;

	// aapt resource value: 0x7f0700bc
	public static final int notification_bg_normal_pressed = 0x7f0700bc;

	// aapt resource value: 0x7f0700be
	public static final int notification_icon_background = 0x7f0700be;

	// aapt resource value: 0x7f0700bf
	public static final int notification_template_icon_bg = 0x7f0700bf;

	// aapt resource value: 0x7f0700c0
	public static final int notification_template_icon_low_bg = 0x7f0700c0;

	// aapt resource value: 0x7f0700c1
	public static final int notification_tile_bg = 0x7f0700c1;

	// aapt resource value: 0x7f0700c2
	public static final int notify_panel_notification_icon_bg = 0x7f0700c2;

	// aapt resource value: 0x7f0700c7
	public static final int test_custom_background = 0x7f0700c7;

	// aapt resource value: 0x7f0700c9
	public static final int tooltip_frame_dark = 0x7f0700c9;

	// aapt resource value: 0x7f0700ca
	public static final int tooltip_frame_light = 0x7f0700ca;

	static {
		// The seven fields assigned here are blank finals, so they are not compile-time constants.
		// Readers load them at run time, and the first such read initializes this class. They also
		// cannot serve as switch case labels or annotation values. Giving one of them an
		// initializer at its declaration changes all three of these behaviours. Each must be
		// assigned exactly once in this block, or compilation fails. The assignments do not depend
		// on each other, so their order does not matter.
		design_password_eye = 0x7f070078;
		// The number assigned here is the only value the field ever holds. The comment above its
		// declaration has no effect on it, so the two can drift apart without any error.
		material_ic_calendar_black_24dp = 0x7f07009d;
		material_ic_edit_black_24dp = 0x7f07009f;
		// These two ids happen to be adjacent, but the class skips values elsewhere, for example
		// 0x7f070044 to 0x7f070047 and 0x7f070061 to 0x7f070075. Nothing here supports deriving
		// one id from another by arithmetic.
		mtrl_dropdown_arrow = 0x7f0700a7;
		mtrl_ic_arrow_drop_down = 0x7f0700a8;
		mtrl_ic_cancel = 0x7f0700aa;
		// This id follows 0x7f0700af, the last value before it in this class, with five unused
		// values in between. Gaps like this are normal in this list.
		navigation_empty_icon = 0x7f0700b5;
	}

	/**
	 * All members are static, so an instance carries no state. Marking the class final blocks
	 * subclassing but not construction through this public constructor.
	 */
	public DrawableIds() { }
}
