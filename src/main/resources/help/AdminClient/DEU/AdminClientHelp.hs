<?xml version="1.0" encoding="ISO-8859-1"?>
<!DOCTYPE helpset
  PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN"
         "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<!-- The German help set shows the English pages of ENU. -->
<helpset version="2.0">
  <title>AdminClient Hilfe</title>
  <maps>
    <homeID>overview</homeID>
    <mapref location="../ENU/AdminClientMap.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Inhalt</label>
    <type>javax.help.TOCView</type>
    <data>../ENU/AdminClientTOC.xml</data>
  </view>
</helpset>
