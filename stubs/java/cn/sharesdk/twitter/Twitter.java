package cn.sharesdk.twitter;

/**
 * Share SDK stand-in: the Twitter platform's name, which OnekeyShare takes.
 */
public class Twitter {
    public static final String NAME = "Twitter";
}
