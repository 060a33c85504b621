/*
 * Reduces a host name to its registrable part, using two suffix lists loaded once from the
 * classpath resources RootDomainConf and StateDomainConf. getInstance builds the single instance
 * lazily. Its constructor fills both static lists through readConf before any lookup runs.
 * getSubDomain checks the last label against the root list. For a last label in the state list, it
 * also checks whether the second-last label is itself a root suffix, which decides between keeping
 * two or three labels. main prints checks of getSubDomain on edge inputs.
 */
package display.algo.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/*
 * 给定域名，返回二级域名
 * 
 *  conf文件中只读取以.开头的行，去掉开头的.后作为域名后缀
 */
public class DomainProcessor {
	
	/**
	 * Suffixes from RootDomainConf with the leading dot removed; they are compared with single
	 * labels, so an entry containing a dot can never match.
	 */
	private static ArrayList<String> rootDomain = new ArrayList<String>();
	/**
	 * Suffixes from StateDomainConf in the same form; a last label found here may keep a third
	 * label.
	 */
	private static ArrayList<String> stateDomain = new ArrayList<String>();
	private static DomainProcessor instance = null;
	
	/**
	 * Creates the instance on the first call; a failure reading either resource is rethrown
	 * unchecked, so callers see a RuntimeException rather than an IOException.
	 */
	public static DomainProcessor getInstance(){
		if(null == instance){
			try {
				instance = new DomainProcessor();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}		
		return instance;
	}
	
	private DomainProcessor() throws IOException{
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		InputStream rootDomainIs =  classLoader.getResourceAsStream("RootDomainConf");
		readConf(rootDomainIs, rootDomain);
		
		InputStream stateDomainIs =  classLoader.getResourceAsStream("StateDomainConf");
		readConf(stateDomainIs, stateDomain);		
	}
	
	/**
	 * Keeps only trimmed lines that start with a dot and have text after it: " .com " adds "com",
	 * while "com" and a lone "." are skipped; duplicates are kept, and the reader is closed once
	 * the stream ends.
	 */
	private void readConf(InputStream is, ArrayList<String> conf) throws IOException{
		BufferedReader br = new BufferedReader(new InputStreamReader(is)); 
		String line = null;
		while((line = br.readLine()) != null){
			line = line.trim();
			if(line.isEmpty())
				continue;
			if(!line.startsWith("."))
				continue;
			line = line.substring(1);
			if(null == line || line.isEmpty())
				continue;
			conf.add(line);
		}
		br.close();
	}
	
	public String getSubDomain(String domain){		
		if(null == domain || domain.isEmpty())
			return "";
		// The -1 limit keeps trailing empty labels, so "a.com." ends in an empty label and returns
		// "" instead of being read as "a.com".
		String[] ds = domain.split("\\.",-1);
		// A name with no dot, such as "com", has one label and yields "".
		if(null == ds || 0 == ds.length || ds.length < 2)
			return "";
		
		int len = ds.length;
		
		String rd = ds[len - 1];
		if(null == rd || rd.isEmpty())
			return "";
		
		// An empty second-last label, as in "a..com", also yields "".
		String s = ds[len - 2];
		if(null == s || s.isEmpty())
			return "";
		
		boolean isRootDomain = false;
		for(int i = 0; i < rootDomain.size(); ++i){
			if(rd.equals(rootDomain.get(i))){
				isRootDomain = true;
				break;
			}
		}
		
		// A root last label keeps two labels, so "x.y.com" gives "y.com" when "com" is listed as
		// root.
		if(isRootDomain){
			String res = s + "." + rd;
			return res;
		}
		
		boolean isStateDomain = false;
		for(int i = 0; i < stateDomain.size(); ++i){
			if(rd.equals(stateDomain.get(i))){
				isStateDomain = true;
				break;
			}				
		}
		
		if(isStateDomain){
			boolean flag = false;
			for(int i = 0; i < rootDomain.size(); ++i){
				if(s.equals(rootDomain.get(i))){
					flag = true;
					break;
				}
			}			
			// The second-last label is not a root suffix, so it is the name itself: with "cn" as a
			// state suffix, "x.y.cn" gives "y.cn".
			if(!flag){
				String res = s + "." + rd;
				return res;
			}else{
				// Only two labels, such as "com.cn", so there is no third label to add.
				if(len < 3){
					return s + "." + rd;
				}else{
					String s1 = ds[len - 3];
					if(null == s1)
						return "";
					// An empty third label comes from a leading dot, as in ".com.cn", which
					// returns "com.cn".
					if(s1.isEmpty())
						return s + "." + rd;
					else{
						// Both suffix levels plus the label before them: with "com" as root and
						// "cn" as state, "x.y.com.cn" gives "y.com.cn".
						String res = s1 + "." + s + "." + rd;
						return res;
					}					
				}
			}
		}else{
			// A last label in neither list still keeps two labels, so "x.y.abc" gives "y.abc".
			String res = s + "." + rd;
			return res;
		}
	}
	
	/**
	 * Prints one line per case that should read true; the outcomes depend on the contents of the
	 * two resource lists.
	 */
	public static void main(String[] args){
		DomainProcessor dp = DomainProcessor.getInstance();
		if(null == dp)
			return;
		String str = "";
		String res = "";
		res = dp.getSubDomain(str);
		assert("".equals(res));
		str = null;
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + ("" == res));
		str = ".";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + ("" == res));
		str = "com";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + ("" == res));
		str = ".com";
		res = dp.getSubDomain(str);		
		System.out.println("expected true: " + ("" == res));
		str = "meishichina.com";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + str.equals(res));
		str = "meishichina.cn";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + str.equals(res));
		str = "meishichina.com.cn";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + str.equals(res));
		str = "xxx.meishichina.com.cn";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + "meishichina.com.cn".equals(res));
		str = "xxx.meishichina.com.abc";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + "com.abc".equals(res));
		str = ".com.cn";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + "com.cn".equals(res));
		str = "xxx..com.";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + ("" == res));
		str = "..";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + ("" == res));
		str = "...";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + ("" == res));
		str = "cm";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + ("" == res));
		str = "com.cn";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + "com.cn".equals(res));
		str = "xxxcom";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + ("" == res));
		str = "cn.com";
		res = dp.getSubDomain(str);
		System.out.println("expected true: " + "cn.com".equals(res));
	}
}
