package me.dm7.barcodescanner.core;

public final class R {
    private R() {}

    public static final class color {

        private color() {}

        public static final int viewfinder_border;
        public static final int viewfinder_laser;
        public static final int viewfinder_mask;

        static {
            viewfinder_border = 2131100726;
            viewfinder_laser = 2131100727;
            viewfinder_mask = 2131100728;
        }
    }

    public static final class id {

        private id() {}

        public static final int camera_preview = 2131296398;
        public static final int view_finder_view = 2131297068;
    }

    public static final class integer {

        private integer() {}

        public static final int viewfinder_border_length;
        public static final int viewfinder_border_width;

        static {
            viewfinder_border_length = 2131361844;
            viewfinder_border_width = 2131361845;
        }
    }

    public static final class layout {

        private layout() {}

        public static final int merge_camera_preview_view_finder = 2131493010;
    }
}
