package cn.sharesdk.instagram;

/**
 * Share SDK stand-in: the Instagram platform's name, which OnekeyShare takes.
 */
public class Instagram {
    public static final String NAME = "Instagram";
}
