/*
 * Shows a fixed long-duration toast message using the caller's context.
 */
import android.content.Context;
import android.widget.Toast;

public class Sarkozy {
	
	/**
	 * Call from a thread with a Looper, usually the UI thread.
	 */
	public static void toast(Context mainContext){
		Toast.makeText(mainContext, "青云破解~", Toast.LENGTH_LONG).show();
	}
}
