/*
 * Holds one car's name, model, id, image link and mileage as plain strings in public fields.
 * Callers can read or write each field directly or through its accessor pair, and no value is
 * checked or converted.
 */
package com.emp.movementplanner.UserClass;

public class CarData {

    public String Name;
    public String Model;
    public String Car_Id;
    public String Image_Link;
    public String Mileage;


    /**
     * Leaves all five fields null until they are set.
     */
    public CarData(){

    }

    /**
     * All five parameters are strings, so arguments must follow this order; a swapped pair still
     * compiles.
     */
    public CarData(String Name, String Model, String Car_id,String Link,String Mileage){
        this.Name=Name;
        this.Model=Model;
        this.Car_Id=Car_id;
        this.Image_Link=Link;
        this.Mileage= Mileage;
    }

    public void setCarName_value(String _CName)
    {
        this.Name= _CName;
    }

    public String Car_Name()
    {
        return this.Name;
    }


    public void setModel_value(String _CModel)
    {
        this.Model= _CModel;
    }

    public String Model()
    {
        return this.Model;
    }

    public void setCarId(String _CarId)
    {
        this.Car_Id= _CarId;
    }

    public String CarID()
    {
        return Car_Id;
    }


    public void setImageLink(String _ImageLink)
    {
        this.Image_Link= _ImageLink;
    }

    public String ImageLink()
    {
        return Image_Link;
    }


    public void set_Mileage(String _Mile)
    {
        this.Mileage= _Mile;
    }

    public String Mileage()
    {
        return Mileage;
    }
}
