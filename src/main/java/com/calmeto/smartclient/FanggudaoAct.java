package com.calmeto.smartclient;

/**
 * One anti-islanding device, started with the same five extras as DianbiaoAct: it shows the
 * device's data records per day and page, with the same settings popup, as a meter does.
 */
public class FanggudaoAct extends DianbiaoAct {
}
