package cn.sharesdk.vkontakte;

/**
 * Share SDK stand-in: the VKontakte platform's name, which OnekeyShare takes.
 */
public class VKontakte {
    public static final String NAME = "VKontakte";
}
