package cn.sharesdk.facebook;

/**
 * Share SDK stand-in: the Facebook platform's name, which OnekeyShare takes.
 */
public class Facebook {
    public static final String NAME = "Facebook";
}
