/*
 * Declares the getData hook that BaseAdvertController.drawGraphic calls to fill the chart data.
 */
package com.talmetec.follow.follower.for_.instagram.utils.advert;

public interface IGraphic {
    void getData();
}
