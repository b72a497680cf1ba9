package cn.sharesdk.tumblr;

/**
 * Share SDK stand-in: the Tumblr platform's name, which OnekeyShare takes.
 */
public class Tumblr {
    public static final String NAME = "Tumblr";
}
