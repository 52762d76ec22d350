/*
 * Stand-in for VideoHandle.EpDraw of the EpMedia library: a picture (PNG) laid over a video at
 * picX/picY (pixels of the upright picture), scaled to picWidth x picHeight, shown from second
 * start to second end. The EpEditor stand-in draws it with ffmpeg's overlay filter.
 */
package VideoHandle;

public class EpDraw {
    final String picPath;
    final int picX;
    final int picY;
    final float picWidth;
    final float picHeight;
    /** An animated picture (GIF) loops over the video instead of showing one frame. */
    final boolean isAnimation;
    final int start;
    final int end;

    public EpDraw(String picPath, int picX, int picY, float picWidth, float picHeight, boolean isAnimation,
                  int start, int end) {
        this.picPath = picPath;
        this.picX = picX;
        this.picY = picY;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        this.isAnimation = isAnimation;
        this.start = start;
        this.end = end;
    }
}
