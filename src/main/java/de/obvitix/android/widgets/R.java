package de.obvitix.android.widgets;

public final class R {
    public static final class attr {
        public static final int animate_alpha = 0x7f01014c;
        public static final int overscroll_animation_duration = 0x7f01014b;
        public static final int overscroll_rotation = 0x7f010147;
        public static final int overscroll_translation = 0x7f010148;
        public static final int swipe_rotation = 0x7f010149;
        public static final int swipe_translation = 0x7f01014a;
    }
    public static final class drawable {
        public static final int page_background = 0x7f020126;
    }
    public static final class string {
        public static final int app_name = 0x7f0600cb;
    }
    public static final class styleable {
        public static final int[] ViewPager3D = { 0x7f010147, 0x7f010148, 0x7f010149, 0x7f01014a, 0x7f01014b, 0x7f01014c };
        public static final int ViewPager3D_animate_alpha = 5;
        public static final int ViewPager3D_overscroll_animation_duration = 4;
        public static final int ViewPager3D_overscroll_rotation = 0;
        public static final int ViewPager3D_overscroll_translation = 1;
        public static final int ViewPager3D_swipe_rotation = 2;
        public static final int ViewPager3D_swipe_translation = 3;
    }
}
