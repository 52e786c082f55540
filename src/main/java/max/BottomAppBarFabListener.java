/*
 * Subclass of FloatingActionButton.a. Its a sets the given button's horizontal translation to the
 * value the bar's E returns for translationIndex. It then passes fab.o, with true, a nested
 * instance whose b calls BottomAppBar.w on the same bar.
 */
package max;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class BottomAppBarFabListener extends FloatingActionButton.a {
    public final BottomAppBar bottomAppBar;
    public final int translationIndex;

    public BottomAppBarFabListener(BottomAppBar bottomAppBar, int translationIndex) {
        this.bottomAppBar = bottomAppBar;
        this.translationIndex = translationIndex;
    }

    @Override
    public void a(FloatingActionButton fab) {
        fab.setTranslationX(bottomAppBar.E(translationIndex));
        fab.o(new FloatingActionButton.a() {
            @Override
            public void b(FloatingActionButton fab) {
                BottomAppBar.w(bottomAppBar);
            }
        }, true);
    }
}
