/*
 * Opens MedalActivity from a fragment, through a small builder that collects the fragment and the
 * Worship to show. start puts the Worship under the "worship" key, which is the key MedalActivity
 * reads. If setWorship is never called, the extra is null and MedalActivity closes itself.
 */
package com.briredor.ui.user.medal;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.briredor.bean.Worship;

public class MedalLauncher {

    private MedalLauncherBuilder builder;

    private MedalLauncher(MedalLauncherBuilder builder) {
        this.builder = builder;
    }

    public void start() {
        // The fragment's context builds the intent, so the fragment must be attached when start
        // runs.
        Intent intent = new Intent(builder.fragment.getContext(), MedalActivity.class);
        intent.putExtra("worship", builder.worship);

        builder.fragment.startActivity(intent);
    }

    public static class MedalLauncherBuilder {
        Fragment fragment;
        Worship worship;

        public MedalLauncherBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        public MedalLauncherBuilder setWorship(Worship worship) {
            this.worship = worship;
            return this;
        }

        public MedalLauncher build() {
            return new MedalLauncher(this);
        }
    }
}
