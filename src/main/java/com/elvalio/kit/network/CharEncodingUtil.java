package com.elvalio.kit.network;

import java.io.UnsupportedEncodingException;

public class CharEncodingUtil {

    /**
     * Byte-order-mark tables are held as ints (0x00..0xFF) and are compared against the
     * bytes of the input array.
     */
    public static int[] utf_32_be = {0x00, 0x00, 0xFE, 0xFF};
    public static int[] utf_32_le = {0xFF, 0xFE, 0x00, 0x00};
    public static int[] utf_16_be = {0xFE, 0xFF};
    public static int[] utf_16_le = {0xFF, 0xFE};
    public static int[] utf_8 = {0xEF, 0xBB, 0xBF};

    /************************************************
     * Main methods used to determine character encoding
     ************************************************/

    /**
     * method determines character encoding and returns string
     *
     */
    public static String getStringFromHttpResponseBytes(byte[] httpResponseBytes, String clientSelectedEncoding)
    {
        String encoding;
        String xmlStr;

        try
        {
            if(clientSelectedEncoding !=null)
            {
                encoding = clientSelectedEncoding;
                xmlStr = new String(httpResponseBytes, encoding);
            }
            else
            {
                // Both branches decode as UTF-8, so the BOM check changes nothing about the
                // result. Arrays shorter than 3 bytes are reported as having no mark.
                if(isPresentBOMInXmlBytes(httpResponseBytes))
                {
                    encoding = "UTF-8";
                    xmlStr = new String(httpResponseBytes, encoding);
                }
                else
                {
                    encoding = "UTF-8";
                    xmlStr = new String(httpResponseBytes, encoding);
                }
            }
        }
        catch (UnsupportedEncodingException ioe)
        {
            xmlStr = null;
        }

        return xmlStr;

    }

    /**
     * method determines character encoding and returns string
     *
     */
    public static String getStringFromXmlHttpResponseBytes(byte[] httpResponseBytes,
                                                           String httpResponseContentTypeHeader)
    {

        String encoding = null;
        String xmlStr;

        /*
         * Determine Character Encoding Use:
         *      1) Http Response Header (content-type)
         *      2) Byte-order mark (BOM)
         *      3) 'encoding' from xml declaration
         *      4)UTF-8 (last resort)
         */

        try
        {
            // The header wins even when its charset value is malformed. In that case the decode
            // fails and control falls to the platform-default catch below.
            if((encoding=
                    getCharSetFromHttpResponseHeader(httpResponseContentTypeHeader))!= null )
            {
                System.out.println("CharEncodingUtil: getStringFromXmlHttpResponseBytes: content-type header encoding value = "+encoding);
                xmlStr = new String(httpResponseBytes, encoding);
            }
            else if ((encoding = getCharacterEncodingFromBOM(httpResponseBytes))!=null)
            {
                System.out.println("CharEncodingUtil: getStringFromXmlHttpResponseBytes: BOM encoding value = "+encoding);
                xmlStr = new String(httpResponseBytes, encoding);

            }
            else if ((encoding = getCharacterEncodingFromXmlDeclaration(httpResponseBytes))!=null)
            {
                System.out.println("CharEncodingUtil: getStringFromXmlHttpResponseBytes: xml decl encoding value = "+encoding);
                xmlStr = new String(httpResponseBytes, encoding);
            }
            else
            {
                encoding = "UTF-8";//fall back to UTF-8
                System.out.println("CharEncodingUtil: getStringFromXmlHttpResponseBytes: last resort encoding value = "+encoding);
                xmlStr = new String(httpResponseBytes, encoding);
            }
        }
        catch (UnsupportedEncodingException ioe)
        {
            // The platform default here comes from the runtime, so output can differ between
            // devices for the same bytes.
            xmlStr = new String(httpResponseBytes); // last resort -- use platform default charset encoding value

            System.out.println("CharEncodingUtil: getStringFromXmlHttpResponseBytes: UnsupportedEncodingException: using platform default encoding value: "+System.getProperty("microedition.encoding"));

        }

        return xmlStr;

    }


    /************************************************
     * HTTP  Header Methods
     ************************************************/

    /**
     * This method is used to parse the charSet from the content-type header
     */
    public static String getCharSetFromHttpResponseHeader(String httpResponseContentTypeHeader)
    {
        String charSet = null;
        StringBuffer buf = null;
        if (httpResponseContentTypeHeader != null &&
                !"".equals(httpResponseContentTypeHeader))
        {
            buf = new StringBuffer();
            int i = httpResponseContentTypeHeader.indexOf("charset=");
            if (i != -1)
            {
                // The offset of 8 is the length of "charset=".
                for (int j = i + 8; j < httpResponseContentTypeHeader.length(); j++)
                {
                    if (httpResponseContentTypeHeader.charAt(j) == ';')
                        break;

                    buf.append(httpResponseContentTypeHeader.charAt(j));
                }
                charSet = new String(buf);
            }
        }
        return charSet;
    }

    /**
     * This method is used to parse the minor content-type from the content-type header
     */
    public static String getMinorContentTypeFromHttpResponseHeader(String httpResponseContentTypeHeader)
    {
        String retValue = null;

        if (httpResponseContentTypeHeader != null &&
                !"".equals(httpResponseContentTypeHeader))
        {
            String majMinStr = null;

            int i = httpResponseContentTypeHeader.indexOf(";");

            if(i==-1)
            {
                majMinStr = httpResponseContentTypeHeader;
            }
            else
            {
                majMinStr = httpResponseContentTypeHeader.substring(0,i);
            }

            int j = majMinStr.indexOf("/");

            if(j!=-1)
            {
                retValue = majMinStr.substring(j+1);
            }
        }


        return retValue;
    }


    /************************************************
     * XML BOM Methods
     ************************************************/

    public static boolean isPresentBOMInXmlBytes(byte[] bytes)
    {
        boolean retValue = false; // assume byte order mark not present

        int i = 0;
        if (bytes.length >= 3 && ((bytes[i++] & 0xFF) == utf_8[0]) &&
                ((bytes[i++] & 0xFF) == utf_8[1]) &&
                ((bytes[i] & 0xFF) == utf_8[2]))
        {
            retValue = true; // byte order mark is present
        }

        return retValue;
    }

    /**
     * This method shall return a string indicating the encoding found in the
     * Byte Order Mark of the xml document passed to it.
     * Possible encoding String return values are: UTF-32BE, UTF-32LE, UTF-16BE,
     * UTF-16LE, UTF-8, or null if no byte order mark matches
     *
     * @param bytes xml documents bytes
     */
    public static String getCharacterEncodingFromBOM(byte[] bytes) {

        // Requires at least 4 bytes, since the first test reads index 3. The 32-bit patterns are
        // tested before the 16-bit ones because utf_32_le starts with the same two bytes as
        // utf_16_le.
        String retValue = null;

        if (			bytes.length >= 4 && ((bytes[0] & 0xFF) == utf_32_be[0]) && 
                ((bytes[1] & 0xFF) == utf_32_be[1]) && 
                ((bytes[2] & 0xFF) == utf_32_be[2]) && 
                ((bytes[3] & 0xFF) == utf_32_be[3]))
        {
            retValue = "UTF-32BE"; 
        }
        else if (	bytes.length >= 4 && ((bytes[0] & 0xFF) == utf_32_le[0]) && 
                ((bytes[1] & 0xFF) == utf_32_le[1]) && 
                ((bytes[2] & 0xFF) == utf_32_le[2]) && 
                ((bytes[3] & 0xFF) == utf_32_le[3]))
        {
            retValue = "UTF-32LE"; 
        }
        else if (	bytes.length >= 2 && ((bytes[0] & 0xFF) == utf_16_be[0]) && 
                ((bytes[1] & 0xFF) == utf_16_be[1]))
        {
            retValue = "UTF-16BE"; 
        }
        else if (	bytes.length >= 2 && ((bytes[0] & 0xFF) == utf_16_le[0]) && 
                ((bytes[1] & 0xFF) == utf_16_le[1]))
        {
            retValue = "UTF-16LE"; 
        }
        else if (	bytes.length >= 3 && ((bytes[0] & 0xFF) == utf_8[0]) && 
                ((bytes[1] & 0xFF) == utf_8[1]) && 
                ((bytes[2] & 0xFF) == utf_8[2]))
        {
            retValue = "UTF-8"; 
        }

        return retValue;

    }

    /************************************************
     * XML Declaration Methods
     ************************************************/

    /**
     * This method will determine the character encoding
     * from an xml declaration of an xml document  passed to it. Only the first 100
     * bytes of the array will be examined.
     * <?xml version="1.0" encoding="UTF-16">
     *
     * @param bytes The array containing bytes of an xml document
     *
     * @return A String representation of the encoding value, null if declaration not found
     *
     * @see CharEncodingUtil#getCharacterEncodingFromBOM(byte[]) 
     */
    public static String getCharacterEncodingFromXmlDeclaration(byte[] bytes) {

        String encoding = null;

        // convert up to the first 100 bytes of XML document to String
        String xmlStr = new String(bytes, 0, Math.min(bytes.length, 100));

        StringBuffer strBuf = new StringBuffer();

        int index = xmlStr.indexOf("<?xml");
        if (index != -1)
        {

            //obtain xml declaration from string
            int endIndex = xmlStr.indexOf("?>", index);
            // Keeps the declaration up to and including '?' of "?>". If "?>" is not within the 100
            // bytes, endIndex is -1 and substring throws.
            xmlStr = xmlStr.substring(index, endIndex + 1);

            if ((index = xmlStr.indexOf("encoding=")) != -1)
            {
                // The offset of 9 is the length of "encoding=". The value ends at the first space
                // or '?', so for encoding="UTF-16"?> the buffer holds "UTF-16" with its quotes,
                // which are stripped next.
                index += 9;
                for (int i = index; (xmlStr.charAt(i) != ' ' && xmlStr.charAt(i) != '?'); i++)
                {
                    strBuf.append(xmlStr.charAt(i));
                }

                //get rid of quotes if present
                if (("'".equals(String.valueOf(strBuf.charAt(0)))) || 
                        ("\"".equals(String.valueOf(strBuf.charAt(0)))))
                {
                    strBuf.deleteCharAt(0);
                }

                if (("'".equals(String.valueOf(strBuf.charAt(strBuf.length()-1)))) || 
                        ("\"".equals(String.valueOf(strBuf.charAt(strBuf.length()-1)))))
                {
                    strBuf.deleteCharAt(strBuf.length()-1);
                }

                encoding = strBuf.toString();	
            }		

        }

        return encoding;
    }

    /************************************************
     * Other 
     ************************************************/

    public static String replaceXMLEntities(String xmlStr)
    {
        // Only &reg; is rewritten, using regex replaceAll. Null input throws NullPointerException.
        String retValue = xmlStr;

        retValue = retValue.replaceAll("&reg;", "&#174;"); // Replace the &reg entity with the numeric character value

        return retValue;
    }

}
