package com.quaderia.sdk.internal.Prior_Incantato.Prior_Incantato;

import com.quaderia.sdk.dependencies.Orchideous.Lordeza.Orchideous;
import com.quaderia.sdk.internal.Orchideous.Flipendo;

/**
 * Listens for the end of the show animation.
 */
final class ShownResetListener extends Orchideous {
    final RecommendedAppsPresenter presenter;

    ShownResetListener(RecommendedAppsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void Orchideous(com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2 lordeza) {
        com.quaderia.sdk.internal.Incendio.Lordeza().Tergeo(
                new Flipendo.Conjunctivitis(
                        presenter.activity.getBreakpoint().Orchideous));
        // Taps in Flipendo() are ignored while this is true. Clearing it lets them through again.
        presenter.shown = false;
    }
}
