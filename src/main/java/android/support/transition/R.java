package android.support.transition;

public final class R {

    public static final class id {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230759;
        public static final int blocking = 2131230765;
        public static final int chronometer = 2131230786;
        public static final int forever = 2131230852;
        public static final int ghost_view = 2131230856;
        public static final int icon = 2131230863;
        public static final int icon_group = 2131230864;
        public static final int info = 2131230868;
        public static final int italic = 2131230870;
        public static final int line1 = 2131230879;
        public static final int line3 = 2131230880;
        public static final int normal = 2131230900;
        public static final int notification_background = 2131230901;
        public static final int notification_main_column = 2131230902;
        public static final int notification_main_column_container = 2131230903;
        public static final int parent_matrix = 2131230910;
        public static final int right_icon = 2131230926;
        public static final int right_side = 2131230927;
        public static final int save_image_matrix = 2131230928;
        public static final int save_non_transition_alpha = 2131230929;
        public static final int save_scale_type = 2131230930;
        public static final int tag_transition_group = 2131230978;
        public static final int text = 2131230980;
        public static final int text2 = 2131230981;
        public static final int time = 2131230987;
        public static final int title = 2131230990;
        public static final int transition_current_scene = 2131230998;
        public static final int transition_layout_save = 2131230999;
        public static final int transition_position = 2131231000;
        public static final int transition_scene_layoutid_cache = 2131231001;
        public static final int transition_transform = 2131231002;
    }
}
