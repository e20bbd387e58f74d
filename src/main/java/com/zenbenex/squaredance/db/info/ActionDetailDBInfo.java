package com.zenbenex.squaredance.db.info;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 动作分解步骤缓存（本地表），每个动作 id 一行，图片和说明各用"_"连接
 */
@Table(name = "action_detail")
public class ActionDetailDBInfo {
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "det_png")
    private String det_png;
    @Column(name = "det_desc")
    private String det_desc;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getDet_png() { return det_png; }
    public void setDet_png(String det_png) { this.det_png = det_png; }
    public String getDet_desc() { return det_desc; }
    public void setDet_desc(String det_desc) { this.det_desc = det_desc; }
}
