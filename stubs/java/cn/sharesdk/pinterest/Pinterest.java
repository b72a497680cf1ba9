package cn.sharesdk.pinterest;

/**
 * Share SDK stand-in: the Pinterest platform's name, which OnekeyShare takes.
 */
public class Pinterest {
    public static final String NAME = "Pinterest";
}
