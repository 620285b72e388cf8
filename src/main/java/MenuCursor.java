// The sound setting: 1 on, 0 off (text 30 + mode says Off or On).
public class MenuCursor {
	public static int mode = 0;
}
