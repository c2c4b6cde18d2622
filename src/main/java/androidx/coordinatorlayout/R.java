package androidx.coordinatorlayout;

public final class R {

    public static final class attr {
        public static int coordinatorLayoutStyle = 2130968877;
        public static int keylines = 2130969146;
        public static int layout_anchor = 2130969161;
        public static int layout_anchorGravity = 2130969162;
        public static int layout_behavior = 2130969163;
        public static int layout_dodgeInsetEdges = 2130969208;
        public static int layout_insetEdge = 2130969217;
        public static int layout_keyline = 2130969218;
        public static int statusBarBackground = 2130969527;

        private attr() {
        }
    }

    public static final class id {
        public static int bottom = 2131361908;
        public static int end = 2131362026;
        public static int left = 2131362185;
        public static int none = 2131362265;
        public static int right = 2131362307;
        public static int start = 2131362372;
        public static int top = 2131362434;

        private id() {
        }
    }

    public static final class styleable {
        public static int[] CoordinatorLayout = {2130969146, 2130969527};
        public static int[] CoordinatorLayout_Layout = {16842931, 2130969161, 2130969162, 2130969163, 2130969208, 2130969217, 2130969218};
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;

        private styleable() {
        }
    }

    public static final class style {
        public static int Widget_Support_CoordinatorLayout = 2131887214;

        private style() {
        }
    }

    private R() {
    }
}
