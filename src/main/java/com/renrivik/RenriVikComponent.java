package com.renrivik;

/**
 * The app's component: the AppComponent bindings from AppModule, with the logging tree from
 * ReleaseModule.
 */
public interface RenriVikComponent extends AppComponent {
}
