package files;

/**
 * Local cache names of chat images: an image URL such as ".../posts/abc.jpg" is cached as "abc".
 */
public class FileNameUtils {

    public static String fromUrl(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
