package jfactory.util;

import java.util.StringTokenizer;

/**
 * Esta clase contiene las funciones necesarias para el tratamiento del codigo
 * de cuenta cliente bancario, pudiendo realizar el cálculo de los dígitos de
 * control, la devolución de la cadena en formato OCCB y otras funciones no tan
 * útiles.
 */
public final class CCC
{
        /**
         * Dígito de control de la sucursal; '*' cuando está a "desconocido"
         */
        public char dcSuc = '*';

        /**
         * Dígito de control de la cuenta; '*' cuando está a "desconocido"
         */
        public char dcCue = '*';
        /**
         * Codigo Entidad
         */
        public String codEntidad;
        /**
         * Codigo Sucursal
         */
        public String codSucursal;
        /**
         * Cuenta
         */
        public String cuenta;

        /**
         * Null-tolerant equality: a null on either side, or a CCC whose fields are null so that
         * toString fails, gives false instead of an exception.
         */
        public static boolean equals(CCC ccc1, CCC ccc2)
        {
                try
                {
                        if (!ccc1.equals(ccc2))
                                return false;
                        else
                                return true;
                }
                catch (NullPointerException exc)
                {
                        return false;
                }
        }

        /**
         * Obtiene un CCC completo de un CCC en formato OCCB
         *
         * @param s
         *            CCC en formato OCCB
         * @return CCC procesado o null si la cadena es nula
         */
        public static CCC valueOf(String s)
        {
                // A null string gives null; any other string must hold at least 20 characters
                // after trimming, or substring and charAt throw.
                if (s == null)
                        return null;
                s = s.trim();
                CCC ccc = new CCC();
                // Fixed OCCB layout: entity 0–3, branch 4–7, branch check digit 8, account check
                // digit 9, account 10–19. Characters past the twentieth are ignored.
                ccc.codEntidad = s.substring(0, 4);
                ccc.codSucursal = s.substring(4, 8);
                ccc.dcSuc = s.charAt(8);
                ccc.dcCue = s.charAt(9);
                ccc.cuenta = s.substring(10, 20);
                return ccc;
        }

        /**
         * Obtiene un CCC completo de un CCC en formato OCCB con separadores
         *
         * @param s
         *            CCC en formato OCCB
         * @return CCC procesado o null si la cadena es nula
         */
        public static CCC valueOf(String s, String sep)
        {
                // Null gives null. Missing tokens leave the matching field null, and the check
                // digits keep their '*'.
                if (s == null)
                        return null;
                s = s.trim();
                CCC ccc = new CCC();
                String cad;
                // StringTokenizer treats every character of sep as a delimiter and skips empty
                // tokens, so valueOf(s, "/ ") reads back toFormattedString output.
                StringTokenizer st = new StringTokenizer(s, sep);
                if (st.hasMoreTokens())
                        ccc.codEntidad = st.nextToken();
                if (st.hasMoreTokens())
                        ccc.codSucursal = st.nextToken();
                if (st.hasMoreTokens())
                {
                        // The third token carries both check digits; it needs at least two
                        // characters or charAt throws.
                        cad = st.nextToken();
                        ccc.dcSuc = cad.charAt(0);
                        ccc.dcCue = cad.charAt(1);
                }
                if (st.hasMoreTokens())
                        ccc.cuenta = st.nextToken();
                return ccc;
        }

        public CCC()
        {
        }

        /**
         * Inicializa los datos, cuando son conocidas las cadenas constituyentes
         * de los digitos de control, pero se desea asegurar la integridad de los
         * datos de la cuenta cliente.
         *
         * @param ce
         *            Código de entidad
         * @param cs
         *            Código de la sucursal
         * @param dcs
         *            Dígito de control de la sucursal
         * @param dcc
         *            Dígito de control
         * @param cc
         *            Código de cuenta
         */
        public CCC(String ce, String cs, char dcs, char dcc, String cc)
        {
                codEntidad = ce;
                codSucursal = cs;
                dcSuc = dcs;
                dcCue = dcc;
                cuenta = cc;
        }

        /**
         * Determina si un objeto es igual al actual
         *
         * @param cc
         *            Objeto a comparar.
         * @return Si los objetos coinciden. Si el parámetro es nulo se devuelve
         *         "false". Entidades, sucursales y cuentas diferentes.
         */
        public boolean equals(Object cc)
        {
                if (cc == null)
                        return false;
                // Equality follows the OCCB text, so CCCs whose fields differ only in surrounding
                // blanks, or in the filling changeSize applies, compare equal. hashCode uses the
                // same text to stay consistent. A null field throws NullPointerException here.
                if (toString().equals(cc.toString()))
                        return true;
                return false;
        }

        public int hashCode()
        {
                return toString().hashCode();
        }

        /**
         * Pasa a formato OCCB
         *
         * @return CCC en formato OCCB
         */
        public String toString()
        {
                // Layout 4+4+1+1+10 = 20 characters, the same one valueOf(String) reads. Unknown
                // check digits are written as '*'. A null codEntidad, codSucursal or cuenta throws
                // NullPointerException.
                return new StringBuffer(20).append(
                                BasicText.changeSize(codEntidad.trim(), 4, '0',
                                                false)).append(
                                BasicText.changeSize(codSucursal.trim(), 4, '0',
                                                false)).append(dcSuc).append(
                                dcCue).append(
                                BasicText.changeSize(cuenta.trim(), 10, '0',
                                                false)).toString();
        }

        /**
         * Pasa a formato OCCB con separadores
         *
         * @return CCC en formato OCCB
         */
        public String toFormattedString()
        {
                return new StringBuffer(25).append(
                                BasicText.changeSize(codEntidad.trim(), 4, '0',
                                                false)).append("/").append(
                                BasicText.changeSize(codSucursal.trim(), 4, '0',
                                                false)).append(" ").append(
                                dcSuc).append(dcCue).append(" ").append(
                                BasicText.changeSize(cuenta.trim(), 10, '0',
                                                false)).toString();
        }

        /**
         * Pasa a formato OCCB con separadores
         *
         * @return CCC en formato OCCB
         */
        public String toString(String sep)
        {
                // Same layout as toString() with sep between the groups; a null sep is appended as
                // "null".
                return new StringBuffer(25).append(
                                BasicText.changeSize(codEntidad.trim(), 4, '0',
                                                false)).append(sep).append(
                                BasicText.changeSize(codSucursal.trim(), 4, '0',
                                                false)).append(sep).append(dcSuc)
                                .append(dcCue).append(sep).append(
                                                BasicText.changeSize(cuenta.trim(), 10,
                                                                '0', false)).toString();
        }

        /**
         * Calcula y devuelve el dígito de control de la entidad/sucursal
         *
         * @return Dígito de control
         */
        public char calculateDCSucursal()
        {
                int k;
                // Both codes are brought to 4 characters with '0' as filler before weighting. A
                // non-digit character makes Integer.valueOf throw NumberFormatException.
                String entidad = BasicText.changeSize(codEntidad.trim(), 4, '0', false);
                String sucursal = BasicText.changeSize(codSucursal.trim(), 4, '0', false);
                // Weighted sum of the 8 digits with weights 4,8,5,10,9,7,3,6, then k = 11 - sum
                // mod 11, in the range 1..11. Example: entity 1234, branch 5678 weigh 75 + 156 =
                // 231; 231 mod 11 = 0, so k = 11 and the digit is '0'.
                k = 11
                        - (Integer.valueOf(entidad.substring(0, 1)).intValue() * 4
                                        + Integer.valueOf(entidad.substring(1, 2)).intValue() * 8
                                        + Integer.valueOf(entidad.substring(2, 3)).intValue() * 5
                                        + Integer.valueOf(entidad.substring(3, 4)).intValue() * 10
                                        + Integer.valueOf(sucursal.substring(0, 1)).intValue() * 9
                                        + Integer.valueOf(sucursal.substring(1, 2)).intValue() * 7 + Integer
                                        .valueOf(sucursal.substring(2, 3)).intValue() * 3 + Integer.valueOf(
                                                        sucursal.substring(3, 4)).intValue() * 6) % 11;
                // k is 1..11 here; 10 maps to 1 and 11 to 0 so the result is a single decimal
                // digit.
                if (k == 10)
                        k = 1;
                if (k == 11)
                        k = 0;
                return Character.forDigit(k, 10);
                // -- los caracteres 0123456789 son traducidos como dígitos en
                // base 10
        }

        /**
         * Calcula y devuelve el dígito de control de la cuenta a partir del
         * número de cuenta
         *
         * @return Dígito de control
         */
        public char calculateDCCuenta()
        {
                int k;
                // The account is brought to 10 characters with '0' filler; the weights are
                // 1,2,4,8,5,10,9,7,3,6.
                String cue = BasicText.changeSize(cuenta.trim(), 10, '0', false);
                // Example: 0123456789 weighs 0+2+8+24+20+50+54+49+24+54 = 285; 285 mod 11 = 10, so
                // k = 1 and the digit is '1'.
                k = 11
                        - (Integer.valueOf(cue.substring(0, 1)).intValue() * 1
                                        + Integer.valueOf(cue.substring(1, 2)).intValue() * 2
                                        + Integer.valueOf(cue.substring(2, 3)).intValue() * 4
                                        + Integer.valueOf(cue.substring(3, 4)).intValue() * 8
                                        + Integer.valueOf(cue.substring(4, 5)).intValue() * 5
                                        + Integer.valueOf(cue.substring(5, 6)).intValue() * 10
                                        + Integer.valueOf(cue.substring(6, 7)).intValue() * 9
                                        + Integer.valueOf(cue.substring(7, 8)).intValue() * 7
                                        + Integer.valueOf(cue.substring(8, 9)).intValue() * 3 + Integer
                                        .valueOf(cue.substring(9, 10)).intValue() * 6) % 11;
                // Same folding as the branch digit: 10 becomes 1, 11 becomes 0.
                if (k == 10)
                        k = 1;
                if (k == 11)
                        k = 0;
                return Character.forDigit(k, 10);
        }

        /**
         * Determina si se cumple la condición de los números de control de
         * CCC.
         *
         * @return true si todos los datos son válidos y los dígitos de control
         *         coinciden con los calculados. false si la cuenta no es
         *         coherente consigo misma, si el formato no es correcto o si no
         *         puede hacerse el cálculo.
         */
        public boolean isValid()
        {
                // Every failure, including non-numeric text and parse errors, is reported as false
                // rather than thrown.
                try
                {
                        String ce, cs, cc;
                        if (codEntidad == null || codSucursal == null
                                        || cuenta == null)
                                return false;
                        ce = codEntidad.trim();
                        cs = codSucursal.trim();
                        cc = cuenta.trim();
                        // Longer fields are rejected before padding, since the check digit
                        // formulas read exactly 4 and 10 digits.
                        if (ce.length() > 4 || cs.length() > 4 || cc.length() > 10)
                                return false;

                        // -- comprobar que las cadenas tengan datos numéricos
                        if (Integer.valueOf(ce).intValue() < 0
                                        || Integer.valueOf(cs).intValue() < 0)
                                return false;
                        // An unknown '*' check digit fails isDigit, so this overload never accepts
                        // unknown digits.
                        if (!Character.isDigit(dcSuc) || !Character.isDigit(dcCue)
                                        || Long.valueOf(cc).longValue() < 0)
                                return false;

                        // Stored check digits are compared as characters against freshly computed
                        // ones.
                        if (dcSuc != calculateDCSucursal())
                                return false;
                        if (dcCue != calculateDCCuenta())
                                return false;

                        // -- si no hay errores, se devuelve cierto a la cuenta
                        return true;
                }
                catch (Exception exc)
                {
                        return false;
                }
        }

        /**
         * Determina si se cumple la condición de los números de control de
         * CCC. Si se admiten dígitos desconocidos ('*' o ' '), estos no se
         * comprueban.
         *
         * @return true si todos los datos son válidos. false si la cuenta no es
         *         coherente consigo misma, si el formato no es correcto o si no
         *         puede hacerse el cálculo.
         */
        public boolean isValid(boolean admitirDesconocidos)
        {
                // Same field checks as isValid(), but unknown check digits ('*' or ' ') are
                // tolerated only when admitirDesconocidos is true.
                try
                {
                        String ce, cs, cc;
                        if (codEntidad == null || codSucursal == null
                                        || cuenta == null)
                                return false;
                        ce = codEntidad.trim();
                        cs = codSucursal.trim();
                        cc = cuenta.trim();
                        if (ce.length() > 4 || cs.length() > 4 || cc.length() > 10)
                                return false;

                        // -- comprobar que las cadenas tengan datos numéricos
                        if (Integer.valueOf(ce).intValue() < 0
                                        || Integer.valueOf(cs).intValue() < 0)
                                return false;
                        if (Long.valueOf(cc).longValue() < 0)
                                return false;

                        // Four accepted cases: both digits unknown; one unknown and the other
                        // matching its computation; both matching. Any other character falls
                        // through to false.
                        if (admitirDesconocidos)
                        {
                                // si uno de los dígitos es desconocido mientras
                                // que el otro es correcto, se asume válido
                                if ((dcSuc == '*' || dcSuc == ' ')
                                                && (dcCue == '*' || dcCue == ' '))
                                        return true;
                                else if ((dcSuc == '*' || dcSuc == ' ')
                                                && dcCue == calculateDCCuenta())
                                        return true;
                                else if ((dcCue == '*' || dcCue == ' ')
                                                && dcSuc == calculateDCSucursal())
                                        return true;
                                else if (dcSuc == calculateDCSucursal()
                                                && dcCue == calculateDCCuenta())
                                        return true;
                        }
                        else
                        {
                                if (dcSuc == calculateDCSucursal()
                                                && dcCue == calculateDCCuenta())
                                        return true;
                        }
                        return false;
                }
                catch (Exception exc)
                {
                        return false;
                }
        }
}
