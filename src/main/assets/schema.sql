CREATE TABLE spo2_users (user_ID INTEGER PRIMARY KEY AUTOINCREMENT, user_Name TEXT, user_BirthDate TEXT, user_Gender TEXT, user_Photo TEXT DEFAULT '', user_Primary INTEGER DEFAULT 0, user_Status INTEGER DEFAULT 1);
CREATE TABLE spo2_settings (set_ID INTEGER PRIMARY KEY AUTOINCREMENT, set_RemindersOn INTEGER DEFAULT 1, set_TempUnit INTEGER DEFAULT 1);
CREATE TABLE spo2_logs (log_ID INTEGER PRIMARY KEY AUTOINCREMENT, log_UserID INTEGER, log_Date TEXT, log_SPO2 TEXT, log_HeartRate TEXT, log_TempCelcius TEXT, log_TempFahren TEXT, log_Symptoms TEXT DEFAULT '', log_Status INTEGER DEFAULT 1);
CREATE TABLE spo2_reminders (rem_ID INTEGER PRIMARY KEY AUTOINCREMENT, rem_UserID INTEGER, rem_Time TEXT, rem_Status INTEGER DEFAULT 1, rem_AddDate TEXT, rem_Duration INTEGER);
CREATE TABLE spo2_symptoms (sym_ID INTEGER PRIMARY KEY AUTOINCREMENT, sym_Title TEXT, sym_Predefined INTEGER DEFAULT 0, sym_Status INTEGER DEFAULT 1);
CREATE TABLE subscriptions (receipt_id TEXT PRIMARY KEY, user_id TEXT, sku TEXT, date_from INTEGER, date_to INTEGER);
INSERT INTO spo2_settings (set_RemindersOn, set_TempUnit) VALUES (1, 1);
INSERT INTO spo2_users (user_Name, user_Primary) VALUES ('Me', 1);
INSERT INTO spo2_symptoms (sym_Title, sym_Predefined) VALUES ('Cough', 1), ('Fever', 1), ('Headache', 1), ('Shortness of breath', 1), ('Fatigue', 1);
