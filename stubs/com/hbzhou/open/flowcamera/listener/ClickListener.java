// Stand-in for FlowCamera's ClickListener (com.hbzhou.open.flowcamera.listener): the back button's click.
package com.hbzhou.open.flowcamera.listener;

public interface ClickListener {
    void onClick();
}
