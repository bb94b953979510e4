/*
 * Serializable machine record that also serves as a Baidu map cluster item. getPosition builds its
 * map point from the two stored coordinates, and getBitmapDescriptor supplies its marker icon.
 * toString writes out every field.
 */
package cn.lannevo.baba.network.result.machines;

import cn.lannevo.baba.R;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class MachinesBean implements ClusterItem, Serializable {
	public String addDate;
	public String addName;
	public String addUserid;
	public String bvmAddress;
	public String bvmCode;
	/**
	 * getPosition uses X as the longitude and Y as the latitude.
	 */
	public double bvmCoordinateX;
	public double bvmCoordinateY;
	public String bvmType;
	public String id;
	public int uDelete;
	public String updDate;
	public String updName;
	public String updUserid;
	public String utime;

	/**
	 * LatLng takes latitude first, so Y is passed before X, and swapping them would misplace the
	 * marker. A new LatLng is built on each call.
	 */
	@Override public LatLng getPosition() {
		return new LatLng(bvmCoordinateY, bvmCoordinateX);
	}

	/**
	 * Loads the icon_gcoding drawable from resources on each call, so every machine gets the same
	 * marker image.
	 */
	@Override public BitmapDescriptor getBitmapDescriptor() {
		return BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	}

	@Override public String toString() {
		return "MachinesBean{" +
				"addDate='" + addDate + '\'' +
				", addName='" + addName + '\'' +
				", addUserid='" + addUserid + '\'' +
				", bvmAddress='" + bvmAddress + '\'' +
				", bvmCode='" + bvmCode + '\'' +
				", bvmCoordinateX=" + bvmCoordinateX +
				", bvmCoordinateY=" + bvmCoordinateY +
				", bvmType='" + bvmType + '\'' +
				", id='" + id + '\'' +
				", uDelete=" + uDelete +
				", updDate='" + updDate + '\'' +
				", updName='" + updName + '\'' +
				", updUserid='" + updUserid + '\'' +
				", utime='" + utime + '\'' +
				'}';
	}
}
