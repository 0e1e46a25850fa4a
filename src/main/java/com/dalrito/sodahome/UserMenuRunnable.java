/*
 * Posted with a delay to send the listener's login activity on through goMenuPage.
 */
package com.dalrito.sodahome;

class UserMenuRunnable implements Runnable{
    final UserRequestListener listener;

    UserMenuRunnable(UserRequestListener o) {
        this.listener = o;
    }

    @Override
    public void run() {
        listener.activity.goMenuPage();
    }
}
