package sk.calvario.androlua;

public final class R {

    public static final class drawable {
        public static final int icon = 2130837648;
    }

    public static final class id {
    }

    public static final class layout {
        public static final int main;

        static {
            main = 2130903078;
        }
    }

    public static final class string {
        public static final int app_name = 2131165429;
        public static final int hello = 2131165438;
    }
}
