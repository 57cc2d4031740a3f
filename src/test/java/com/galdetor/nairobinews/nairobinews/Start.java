/*
 * Prints the home screen after a full startup instead of asserting anything. It starts the news
 * service with NewsServiceStandIn and lets HomeActivity's downloads finish through
 * finishBackgroundWork. It then writes the activity title and, for each section, the button text,
 * whether its background is a bitmap, and the newest title. The finally block destroys the service
 * even when startup throws.
 */
package com.galdetor.nairobinews.nairobinews;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android would, with the stand-in news service, and prints
 * the home screen. Not a test: run it with mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Process service = NewsServiceStandIn.start();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            NewsServiceStandIn.finishBackgroundWork();
            // Each row pairs a section's title view, at index 0, with its button, at index 1.
            int[][] rows = {{R.id.featured_title1, R.id.featured_btn}, {R.id.sports_title1, R.id.sports_btn},
                    {R.id.chillax_title1, R.id.chillax_btn}, {R.id.blog_title1, R.id.blog_btn},
                    {R.id.jobs_title1, R.id.jobs_btn}, {R.id.life_title1, R.id.life_btn}};
            System.out.println("\n" + home.getTitle());
            for (int[] row : rows) {
                Button button = (Button) home.findViewById(row[1]);
                System.out.println(button.getText() + (button.getBackground() instanceof BitmapDrawable
                        ? " [picture]: " : " [no picture]: ") + ((TextView) home.findViewById(row[0])).getText());
            }
        } finally {
            service.destroy();
        }
    }
}
