/*
 * Builds a seven-column DataSet of typed fields, fills three elements from a table of strings,
 * then runs a search, cursor movement, printing, deletion and descriptor cloning, writing results
 * to standard output. Field descriptors are added before any element, and each element gets one
 * Field per header right after newElement. The cursor methods return an int, and the loops stop
 * once it drops below zero. DataSetException and any other Exception are caught and printed
 * instead of being propagated.
 */
package jfactory.exchange;

import java.util.Hashtable;

public class Application
{
   public static void main(String[] args)
   {
      String bp      = "04.09.111111.01.9";
      String d01     = "4999617.05";
      String d03     = "PESSETES";
      String d04     = "4999617.05";
      String d05     = "29759.63";
      String d11     = "45.00";
      String d13     = "F.FRANCA";
      String d14     = "952.65";
      String d15     = "6.79";
      String d21     = "-100.00";
      String d23     = "F.FCON.";
      String d24     = "-2140.00";
      String d25     = "-15.10";
      String d31     = "-100.00";
      String d33     = "Y.JAPO";
      String d34     = "-2140.00";
      String d35     = "-0.56";
      String d41     = "4444";
      String d43     = "LIRA.TUR";
      String d44     = "520327.85";
      String d45     = "0.00";
      String d51     = "Totales";
      String d52     = "0";
      String d53     = "";
      String d54     = "5887034.48";
      String d55     = "32206.00";

      // Five data rows plus a totals row, each with five columns that line up with the five
      // entries of types, so column j%5 of a row feeds a field of type types[j%5].
      String[][] datas =
			{{bp,d01,d03,d04,d05},
       			{bp,d11,d13,d14,d15},
       			{bp,d21,d23,d24,d25},
       			{bp,d31,d33,d34,d35},
       			{bp,d41,d43,d44,d45},
			{d51,d52,d53,d54,d55}};

      // Descriptor types cycle through this array, so with seven headers header_5 repeats STRING
      // and header_6 repeats FLOAT.
      int[] types= {Field.STRING, Field.FLOAT, Field.BOOLEAN, Field.INT, Field.DOUBLE};
int fields=types.length;
      try
      {
         
         
         DataSet ds = new DataSet();
         int colNum = 7;
         int regNum = 3;

         String[] headers = new String[colNum];
         for(int i = 0; i < headers.length; i ++)
         {
            headers[i] = new StringBuffer("header_").append(i).toString();
         }

         FieldDescriptor fieldDescriptor=null;
         for(int i=0; i<headers.length; i++)
         {
            // i%fields wraps the type index; for i=6 it picks types[6%5]=types[1], which is FLOAT.
            fieldDescriptor = new FieldDescriptor(headers[i],null,types[i%fields]);
            ds.addFieldDescriptor(fieldDescriptor);
         }

         //adding regNum registers to DataSet
         for(int i=0; i<regNum; i++)
         {
            ds.newElement();
            for(int j=0; j<headers.length; j++) ds.addFieldByName(new Field(),headers[j]);
         }

        


         int r = ds.first();
         int i = 0;
         while(r>-1)
         {
            for(int j=0; j<headers.length; j++)
            {
               // Element i reads row i%6 and column j%5 of datas; for element 0 and header_6 that
               // is datas[0][1], the string 4999617.05, stored into a FLOAT field.
               ds.getFieldByName(headers[j]).setValue(datas[i%datas.length][j%fields]);
            }
            r = ds.next();
            i++;
         }

         Hashtable valuesT = new Hashtable();

         valuesT.put("header_0", "2");
         valuesT.put("header_3", "2");
         // header_88 matches none of the seven descriptor names, so the search criteria mix known
         // and unknown field names.
         valuesT.put("header_88", "2");

     
         ds.find(valuesT);

         System.out.println("flag2");

         System.out.println();
         r = ds.first();
         double y=3.0;
         r = ds.next();


         r = ds.first();

         while(r>-1)
         {
            for(int j=0; j<headers.length; j++)
            {
                
               // The descriptor's type picks which typed getter reads the field; the LONG and DATE
               // cases never match here because no descriptor uses those types.
               switch(ds.getFieldDescriptorByName(headers[j]).getType())
               {
                  case Field.STRING:System.out.print(new StringBuffer(String.valueOf(ds.getFieldByName(headers[j]).getStringValue())).append(" ").toString());break;
                  case Field.BOOLEAN:System.out.print(new StringBuffer(String.valueOf(ds.getFieldByName(headers[j]).getBooleanValue())).append(" ").toString());break;
                  case Field.LONG:System.out.print(new StringBuffer(String.valueOf(ds.getFieldByName(headers[j]).getLongValue())).append(" ").toString());break;
                  case Field.DOUBLE:System.out.print(new StringBuffer(String.valueOf(ds.getFieldByName(headers[j]).getDoubleValue())).append(" ").toString());break;
                  case Field.INT:System.out.print(new StringBuffer(String.valueOf(ds.getFieldByName(headers[j]).getIntValue())).append(" ").toString());break;
                  case Field.FLOAT:System.out.print(new StringBuffer(String.valueOf(ds.getFieldByName(headers[j]).getFloatValue())).append(" ").toString());break;
                  case Field.DATE:System.out.print(new StringBuffer().append(ds.getFieldByName(headers[j]).getDateValue()).append(" ").toString());break;
               }
            }
            System.out.println();
            r = ds.next();
         }

         r = ds.last();

         r = ds.previous();

         System.out.println();
         for(int j=0; j<headers.length; j++)
         {
            System.out.print(new StringBuffer(String.valueOf(ds.getFieldDescriptorByPosition(j).getName())).append(" ").toString());
         }

         System.out.println();

         // absolute(1) sets the cursor position that the following deleteElement and previous
         // calls start from.
         ds.absolute(1);

         ds.deleteElement();

         ds.previous();


         ds.resetElementsState();

         FieldDescriptor fd = new FieldDescriptor("hola",null,Field.DOUBLE);
         // clone returns Object, so the cast is needed to use the copy as a FieldDescriptor.
         fd = (FieldDescriptor) fd.clone();
         
         
         System.out.print(fd.getName());


         System.out.println("flag3");
         // Returning here ends main after the normal run; the catch blocks print only when a call
         // above throws.
         return;

      }
      catch(DataSetException dse)
      {
         System.out.println(dse);
      }
      catch(Exception e)
      {
         System.out.println(e);
      }
   }
}
