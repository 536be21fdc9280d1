package de.cynotia.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class ConfigFile{
	
 //
 // returns a HashMap with the pairs of key-value of a Section
 //
public HashMap<String,String> getProperties(String section, String filename) throws FileNotFoundException, IOException{
 
	RandomAccessFile raf=null;
	HashMap<String,String> hm = null;
	
	// cut positions
	int cutpos=-1;
	
	String key="";
	String value="";
	String line="";
	String section_in_file="";
	
	hm = new HashMap<String,String>();
	
	line="";
	section_in_file="";
		
    // open file
	raf = new RandomAccessFile(filename, "r");
	
    // read file line by line
	// section in config file found?
	while((line=raf.readLine())!=null){
		
		// find Sections
		if(line.startsWith("[")==true){
			// A line starting with "[" but lacking "]" is not treated as a section header.
			cutpos=line.indexOf("]");
			if(cutpos==-1)continue;
					
			 section_in_file=line.substring(1,cutpos).trim().toUpperCase();
		
			 System.out.println("Section "+section_in_file+" found.");
				
			if(section_in_file.equals(section.toUpperCase())==true){ // current section equals searched section?
					
				 System.out.println("...is correct section, so start writing to Map...");	
					
				// read values
				while((line=raf.readLine())!=null){	
	
					if(line.startsWith("[")==true){break;} // new section? then break the while-loop!!!
						
					// find key-value-pairs 
					cutpos=line.indexOf("=");
					// Lines without "=", including comments, are skipped.
					if(cutpos==-1)continue;
					
					key=line.substring(0,cutpos).trim().toUpperCase();  // get key
					// Only the first "=" splits: "a = b=c " gives key "A" and value "b=c".
					value=line.substring(cutpos+1,line.length()).trim(); // get value
						
					// write values to map
					hm.put(key,value);
					System.out.println("Key:'"+key+"' Value:'"+value+"' added." );
						
				}
				
			}

		}
			
	}
		
	// close file
	raf.close();
		
	return hm;
}


}
