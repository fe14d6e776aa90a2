/*
 * Has no members of its own, so it acts as a plain Android Activity; DetailsViewTest expects the
 * logo to start it.
 */
package com.zenvavia.go7;

import android.app.Activity;

public class Main extends Activity {
}
