package cn.sharesdk.framework;

/**
 * Share SDK stand-in: a platform by its name, and what is to be shared on it.
 */
public class Platform {
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        public String title;
        public String text;
        public String imagePath;
    }

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
