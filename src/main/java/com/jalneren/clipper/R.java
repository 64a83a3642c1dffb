package com.jalneren.clipper;

public final class R {
    public static final class attr {
        public static final int dividerColor=0x7f010007;
        public static final int dividerDrawable=0x7f01000a;
        public static final int dividerMarginBottom=0x7f010009;
        public static final int dividerMarginTop=0x7f010008;
        public static final int fadeOutDelay=0x7f010000;
        public static final int fadeOutDuration=0x7f010001;
        public static final int lineColor=0x7f010003;
        public static final int lineColorSelected=0x7f010004;
        public static final int lineHeight=0x7f010005;
        public static final int lineHeightSelected=0x7f010006;
        public static final int outsideOffset=0x7f01000b;
        public static final int textColorSelected=0x7f010002;
    }
    public static final class array {
        public static final int action_list=0x7f060002;
        public static final int color_list=0x7f060004;
        public static final int color_list_values=0x7f060001;
        public static final int copy_action_list=0x7f060003;
        public static final int copy_action_list_values=0x7f060000;
        public static final int sort_mode_list=0x7f060005;
        public static final int swipe_titles=0x7f060006;
        public static final int swipe_titles_paid=0x7f060007;
    }
    public static final class color {
        public static final int default_yellow=0x7f050001;
        public static final int selected_yellow=0x7f050000;
        public static final int transparent=0x7f050002;
    }
    public static final class dimen {
        public static final int titles_size=0x7f070000;
    }
    public static final class drawable {
        public static final int bar_bg=0x7f020000;
        public static final int clip_background=0x7f020001;
        public static final int clip_background_blue=0x7f020002;
        public static final int clip_background_green=0x7f020003;
        public static final int clip_background_purple=0x7f020004;
        public static final int clip_background_red=0x7f020005;
        public static final int clip_background_small=0x7f020006;
        public static final int clipboard_background=0x7f020007;
        public static final int clipit_logo_tour=0x7f020008;
        public static final int clipit_small=0x7f020009;
        public static final int guided_tour_screen_1=0x7f02000a;
        public static final int guided_tour_screen_2=0x7f02000b;
        public static final int guided_tour_screen_3=0x7f02000c;
        public static final int guided_tour_screen_4=0x7f02000d;
        public static final int guided_tour_screen_5=0x7f02000e;
        public static final int guided_tour_screen_6=0x7f02000f;
        public static final int guided_tour_screen_7=0x7f020010;
        public static final int guided_tour_screen_8=0x7f020011;
        public static final int guided_tour_screen_9=0x7f020012;
        public static final int ic_menu_bag_apps=0x7f020013;
        public static final int ic_menu_home=0x7f020014;
        public static final int ic_menu_paste_holo_light=0x7f020015;
        public static final int ic_menu_sort_alphabetically=0x7f020016;
        public static final int ic_menu_star=0x7f020017;
        public static final int ic_menu_view=0x7f020018;
        public static final int icon=0x7f020019;
        public static final int preview=0x7f02001a;
        public static final int reticle=0x7f02001b;
        public static final int saa_logo=0x7f02001c;
        public static final int sort_icon=0x7f02001d;
        public static final int tab_background=0x7f02001e;
        public static final int tab_background_focused=0x7f02001f;
        public static final int tab_background_normal=0x7f020020;
        public static final int tab_background_pressed=0x7f020021;
        public static final int translucent_background=0x7f020022;
    }
    public static final class id {
        public static final int action_home=0x7f0b0033;
        public static final int action_search=0x7f0b003b;
        public static final int action_star=0x7f0b002f;
        public static final int action_view=0x7f0b002c;
        public static final int blackline=0x7f0b001c;
        public static final int bottomLayout=0x7f0b000d;
        public static final int cancelButton=0x7f0b0024;
        public static final int clipGridView=0x7f0b000b;
        public static final int clip_background_blue=0x7f0b0004;
        public static final int clip_background_green=0x7f0b0007;
        public static final int clip_background_purple=0x7f0b0008;
        public static final int clip_background_red=0x7f0b0006;
        public static final int clip_background_yellow=0x7f0b0005;
        public static final int clip_content=0x7f0b0003;
        public static final int clip_date=0x7f0b0002;
        public static final int clip_item=0x7f0b0000;
        public static final int clip_label=0x7f0b0001;
        public static final int clip_length=0x7f0b0011;
        public static final int clip_type=0x7f0b0010;
        public static final int clip_words=0x7f0b0012;
        public static final int colorline=0x7f0b001b;
        public static final int continueButton=0x7f0b001f;
        public static final int custom_title_root=0x7f0b0009;
        public static final int editContent=0x7f0b0027;
        public static final int editLabel=0x7f0b0026;
        public static final int empty_view_blue=0x7f0b0016;
        public static final int empty_view_green=0x7f0b0018;
        public static final int empty_view_purple=0x7f0b0019;
        public static final int empty_view_red=0x7f0b0017;
        public static final int empty_view_yellow=0x7f0b0015;
        public static final int expandableList=0x7f0b000c;
        public static final int frag_content=0x7f0b0021;
        public static final int frags=0x7f0b0020;
        public static final int hideHint=0x7f0b001e;
        public static final int linearLayout1=0x7f0b002b;
        public static final int mFavoriteCheckbox=0x7f0b0025;
        public static final int mainLayout=0x7f0b0013;
        public static final int menu_add=0x7f0b003a;
        public static final int menu_all_clips=0x7f0b0030;
        public static final int menu_clear_recents=0x7f0b0035;
        public static final int menu_empty=0x7f0b0036;
        public static final int menu_favorites=0x7f0b0031;
        public static final int menu_feedback=0x7f0b0038;
        public static final int menu_help=0x7f0b003c;
        public static final int menu_recent=0x7f0b0032;
        public static final int menu_settings=0x7f0b0034;
        public static final int menu_sort=0x7f0b0039;
        public static final int menu_stacks=0x7f0b002d;
        public static final int menu_timeline=0x7f0b002e;
        public static final int menu_upgrade=0x7f0b0037;
        public static final int okButton=0x7f0b000e;
        public static final int pager=0x7f0b001d;
        public static final int popup_add=0x7f0b0043;
        public static final int popup_copy=0x7f0b003d;
        public static final int popup_delete=0x7f0b0044;
        public static final int popup_edit=0x7f0b0042;
        public static final int popup_favorites_add=0x7f0b003e;
        public static final int popup_favorites_remove=0x7f0b003f;
        public static final int popup_share=0x7f0b0040;
        public static final int popup_view=0x7f0b0041;
        public static final int saveButton=0x7f0b0023;
        public static final int shareButton=0x7f0b0022;
        public static final int stack_view=0x7f0b0014;
        public static final int swipey_tabs=0x7f0b001a;
        public static final int title=0x7f0b0029;
        public static final int title_description=0x7f0b002a;
        public static final int title_icon=0x7f0b0028;
        public static final int topEditLayout=0x7f0b000f;
        public static final int unread_conv_count=0x7f0b000a;
    }
    public static final class layout {
        public static final int clip_list_item=0x7f030000;
        public static final int clip_list_item_dialog=0x7f030001;
        public static final int clip_list_item_widget=0x7f030002;
        public static final int clipper_actionbar=0x7f030003;
        public static final int content_layout=0x7f030004;
        public static final int details_layout=0x7f030005;
        public static final int dialog_layout=0x7f030006;
        public static final int guided_tour_layout=0x7f030007;
        public static final int guided_tour_page_1=0x7f030008;
        public static final int guided_tour_page_2=0x7f030009;
        public static final int guided_tour_page_3=0x7f03000a;
        public static final int guided_tour_page_4=0x7f03000b;
        public static final int guided_tour_page_5=0x7f03000c;
        public static final int guided_tour_page_6=0x7f03000d;
        public static final int guided_tour_page_9=0x7f03000e;
        public static final int guided_tour_page_9_paid=0x7f03000f;
        public static final int main=0x7f030010;
        public static final int popup_edit_layout=0x7f030011;
        public static final int popup_layout=0x7f030012;
        public static final int simple_expandable_list_item_1=0x7f030013;
        public static final int simple_expandable_list_item_2=0x7f030014;
        public static final int tab_swipey=0x7f030015;
        public static final int title_list_item=0x7f030016;
        public static final int welcome_layout=0x7f030017;
        public static final int widget_layout=0x7f030018;
    }
    public static final class menu {
        public static final int clipper_list_menu=0x7f0a0000;
        public static final int menu=0x7f0a0001;
        public static final int popup=0x7f0a0002;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int btn_continue=0x7f08000e;
        public static final int clipit_offers_a_number_of_copy_mode=0x7f08001a;
        public static final int color_upgrade_message=0x7f08000a;
        public static final int copy_mode_upgrade_message=0x7f080009;
        public static final int copying_anything_to_your_clipboard=0x7f080018;
        public static final int dont_show=0x7f08000d;
        public static final int empty_favorites_text=0x7f080004;
        public static final int empty_view_text=0x7f080003;
        public static final int enjoy=0x7f080013;
        public static final int help=0x7f080016;
        public static final int hint=0x7f08000b;
        public static final int pasting_is_just_as_easy_simply=0x7f080019;
        public static final int popup_label=0x7f080001;
        public static final int set_boot_upgrade_message=0x7f080008;
        public static final int show_tips=0x7f08000f;
        public static final int show_tips_page_when_app_starts=0x7f080010;
        public static final int sort_label=0x7f080005;
        public static final int swipe_page_to_begin=0x7f080012;
        public static final int toast_copied_text=0x7f080002;
        public static final int upgrade_title=0x7f080006;
        public static final int want_more_features_make_sure=0x7f08001f;
        public static final int we_apos_ve_also_added_advanced_viewing=0x7f08001e;
        public static final int we_apos_ve_made_viewing=0x7f08001d;
        public static final int we_appreciate_your_feedback=0x7f080014;
        public static final int we_appreciate_your_feedback_paid=0x7f080015;
        public static final int welcome_and_thanks_for_downloading=0x7f080011;
        public static final int welcome_string=0x7f08000c;
        public static final int widget_upgrade_message=0x7f080007;
        public static final int with_clipit_you_can_copy=0x7f080017;
        public static final int you_can_copy_search_star_view=0x7f08001c;
        public static final int you_may_change_the_default_copying=0x7f08001b;
    }
    public static final class style {
        public static final int Theme_Clipper_Dialog=0x7f090001;
        public static final int Theme_Translucent=0x7f090000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int stackwidgetinfo=0x7f040001;
    }
    public static final class styleable {
        public static final int[] ViewPagerExtensions = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        public static final int ViewPagerExtensions_fadeOutDelay = 0;
        public static final int ViewPagerExtensions_fadeOutDuration = 1;
        public static final int ViewPagerExtensions_textColorSelected = 2;
        public static final int ViewPagerExtensions_lineColor = 3;
        public static final int ViewPagerExtensions_lineColorSelected = 4;
        public static final int ViewPagerExtensions_lineHeight = 5;
        public static final int ViewPagerExtensions_lineHeightSelected = 6;
        public static final int ViewPagerExtensions_dividerColor = 7;
        public static final int ViewPagerExtensions_dividerMarginTop = 8;
        public static final int ViewPagerExtensions_dividerMarginBottom = 9;
        public static final int ViewPagerExtensions_dividerDrawable = 10;
        public static final int ViewPagerExtensions_outsideOffset = 11;
    };
}
