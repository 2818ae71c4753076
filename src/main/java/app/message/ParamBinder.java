/*
 * Binds a query string onto this object. For each name=value pair it finds the getter, uses the
 * getter's return type to look up the matching setter, and calls that setter with the value as a
 * String or a parsed int.
 */
package app.message;

import java.lang.reflect.Method;

/**
 * 实现对字符串参数的反射获取set方法并调用
 * 取参数值使用get方法
 */
public class ParamBinder {
	
	private String text;

	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * Pairs whose getter returns any other type are skipped. An exception, such as a missing
	 * getter for an unknown name or parseInt on a non-number, is printed and ends the whole loop,
	 * so later pairs stay unbound.
	 */
	public void bindQuery(String query){
		
		Class<? extends ParamBinder> cls = this.getClass();
		
		String[] fields_strs = query.split("&");
		
		try
        {
			
			for(int i = 0;i<fields_strs.length;i++){
	            
	            String fieldKeyValue = fields_strs[i];
	            
	            String[] ss = fieldKeyValue.split("=");
	            
	            String fieldName = ss[0];
	            // A pair without "=", such as "text", sets the empty string.
	            String fieldValue = "";
	            
	            if(ss.length>1){
	                fieldValue = ss[1];
	            }
	
	            String initialLetter = fieldName.substring(0, 1).toUpperCase(); //首字母大写
	            
	            String value_setmethod = "set" + initialLetter + fieldName.substring(1);    //使用set方法设置值
	            
	            Method field_getmethod = cls.getMethod("get" + initialLetter + fieldName.substring(1));
	            
	            String enumFieldType = field_getmethod.getReturnType().getSimpleName();     //参数类型名
	            
	            Method method = cls.getMethod(value_setmethod, field_getmethod.getReturnType());
	            
	            if(enumFieldType.equals("String")){
	                
	                method.invoke(this, fieldValue);
	                
	            }else if(enumFieldType.equals("int")){
	                
	                method.invoke(this, Integer.parseInt(fieldValue));
	                
	            }
	        }
			
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		
	}
	
}
