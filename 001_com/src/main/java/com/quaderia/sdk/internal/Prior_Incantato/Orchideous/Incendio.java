package com.quaderia.sdk.internal.Prior_Incantato.Orchideous;

import com.quaderia.sdk.dependencies.v4.view.Erecto;

final class Incendio extends com.quaderia.sdk.dependencies.Orchideous.Lordeza.Orchideous
{
    final Levicorpus$3 owner;

    Incendio(Levicorpus$3 dock)
    {
        this.owner = dock;
    }

    public final void Orchideous(com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2 lordeza_2)
    {
        // The superclass runs first; then an event built from the current breakpoint is reported
        // before the Erecto call.
        super.Orchideous(lordeza_2);
        com.quaderia.sdk.internal.Incendio.Lordeza()
                .Tergeo(new com.quaderia.sdk.internal.Orchideous.Flipendo.Conjunctivitis(this.owner.controller.activity.getBreakpoint().Orchideous));
        Erecto.Lordeza(this.owner.controller.views.root, 0, null);
    }
}
