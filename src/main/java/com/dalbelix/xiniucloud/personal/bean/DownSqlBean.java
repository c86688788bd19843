/*
 * Serializable record of one downloadable class item, holding its id, image and file addresses,
 * name, description and numeric fields, all set by the constructor. Equality against another
 * DownSqlBean compares only classId, so two records with the same classId and different names
 * count as equal.
 */
package com.dalbelix.xiniucloud.personal.bean;

import java.io.Serializable;

public class DownSqlBean implements Serializable {
    public int classId;
    public String imgUrl;
    public String fildUrl;
    public String name;
    public String des;
    public int bf;
    public int type;
    public int size;
    public int status;

    public DownSqlBean(int classId, String imgUrl, String fildUrl, String name, String des, int bf, int type, int size,int status) {
        this.classId = classId;
        this.imgUrl = imgUrl;
        this.fildUrl = fildUrl;
        this.name = name;
        this.des = des;
        this.bf = bf;
        this.type = type;
        this.size = size;
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof DownSqlBean){
            return classId == ((DownSqlBean) o).classId;
        }else{
            return super.equals(o);
        }
    }
}
