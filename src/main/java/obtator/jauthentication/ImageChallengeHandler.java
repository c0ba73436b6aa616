/*
 * Displays a given BufferedImage and returns an AuthRequest through getRequest.
 */
package obtator.jauthentication;

import java.awt.image.BufferedImage;

public interface ImageChallengeHandler
{
    void showImage(BufferedImage backImage);

    AuthRequest getRequest();
}
